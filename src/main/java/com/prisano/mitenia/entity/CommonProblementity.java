/*
 * Mutable holder for one common problem: an id, a title and detail text, set together by the
 * constructor and exposed through accessors.
 */
package com.prisano.mitenia.entity;

public class CommonProblementity {
	private int id;
	private String problem_Title;
	private String problem_Detail;
	/**
	 * Both strings are stored exactly as given. Nothing is checked, so null or empty values pass
	 * straight through.
	 */
	public CommonProblementity(int id, String problem_Title,
			String problem_Detail) {
		super();
		this.id = id;
		this.problem_Title = problem_Title;
		this.problem_Detail = problem_Detail;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getProblem_Title() {
		return problem_Title;
	}
	public void setProblem_Title(String problem_Title) {
		this.problem_Title = problem_Title;
	}
	public String getProblem_Detail() {
		return problem_Detail;
	}
	public void setProblem_Detail(String problem_Detail) {
		this.problem_Detail = problem_Detail;
	}
	
}
