/*
 * Mutable pair of an int id and one evaluation question string, set by the constructor and read or
 * replaced through accessors.
 */
package com.prisano.mitenia.entity;

public class EvalutaionQuestionentity {
	private int id;
	private String evalutaionQuesion;
	public EvalutaionQuestionentity(int id, String evalutaionQuesion) {
		super();
		this.id = id;
		this.evalutaionQuesion = evalutaionQuesion;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getEvalutaionQuesion() {
		return evalutaionQuesion;
	}
	public void setEvalutaionQuesion(String evalutaionQuesion) {
		this.evalutaionQuesion = evalutaionQuesion;
	}
	
}
