package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.AVObject;
import cn.leancloud.annotation.AVClassName;

import com.daltetec.com.xichuangzhu.mlaya.Album;
import com.daltetec.com.xichuangzhu.poetry.model.Post;
import com.daltetec.com.xichuangzhu.question.Quiz;

@AVClassName("Ad")
public class Ad extends AVObject {

	public int getKind(){
		return this.getInt("kind");
	}

	public String getName(){
		return this.getString("name");
	}

	public TopicModel getTopic(){
		return (TopicModel)this.getAVObject("topic");
	}

	public Album getAlbum(){return (Album)this.getAVObject("album");}

	public PostCollection getPostColl(){
		return (PostCollection)this.getAVObject("postCollection");
	}

	public Post getPost(){
		return (Post)this.getAVObject("post");
	}

	public Quiz getQuiz(){
		return (Quiz)this.getAVObject("quiz");
	}

	public String getUrl(){
		return this.getString("url");
	}

	/**
	 * Returns an empty string both when there is no image and when reading it fails, so callers
	 * cannot tell these apart.
	 */
	public String getImageUrl() {
		try {
			return getAVFile("image") == null ? "" : getAVFile("image").getUrl();
		} catch (Exception e) {
			return "";
		}
	}
}
