package com.prisano.mitenia.entity;

/**
 * One profession a technician can choose on the profile screen. The id is what the profile
 * stores and sends as sid; the name is what the screen shows.
 */
public class Professionentity {
	/**
	 * Stored and sent as sid, so it has to match the server's profession ids.
	 */
	private int id;
	private String professionName;

	public Professionentity(int id, String professionName) {
		super();
		this.id = id;
		this.professionName = professionName;
	}
	public int getId() {
		return id;
	}
	public String getProfessionName() {
		return professionName;
	}
}
