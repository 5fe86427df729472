/*
 * Holds the fields of one push message as six independent strings: picture, title, video id,
 * activity id, action and H5 url. Nothing is checked or linked between them. Being Serializable,
 * all fields are written and restored together by Java serialization.
 */
package com.dralatec.bf8.model.bean;

import java.io.Serializable;

public class PushData implements Serializable{
	private String pic;
	private String title;
	private String vid;
	private String activity_id;
	/**
	 * Free-form text; nothing here limits which actions exist, so the code reading it decides how
	 * to branch on each value.
	 */
	private String action;

	private String h5_url;

	public void setVid(String vid) {
		this.vid = vid;
	}
	
	public String getVid() {
		return vid;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setActivity_id(String activity_id) {
		this.activity_id = activity_id;
	}

	public String getPic() {
		return pic;
	}

	public String getTitle() {
		return title;
	}

	public String getActivity_id() {
		return activity_id;
	}

	public String getAction() {
		return action;
	}

	public String getH5_url() {
		return h5_url;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setH5_url(String h5_url) {
		this.h5_url = h5_url;
	}
}
