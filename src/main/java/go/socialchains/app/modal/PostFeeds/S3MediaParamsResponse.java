/*
 * Holds a set of string parameters and one epoch time that Gson maps from JSON through the
 * SerializedName keys, with a plain getter and setter per field and no checks. Implementing
 * Serializable lets the whole object be passed through Java serialization, so every field type
 * added here must stay serializable too.
 */
package go.socialchains.app.modal.PostFeeds;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class S3MediaParamsResponse implements Serializable {

	@SerializedName("signature")
	private String signature;

	@SerializedName("AWSAccessKeyId")
	private String aWSAccessKeyId;

	@SerializedName("acl")
	private String acl;

	@SerializedName("key")
	private String key;

	/**
	 * A primitive long, so a reply without "epoch_time" leaves 0 rather than null, and callers
	 * cannot tell a missing time from a zero one.
	 */
	@SerializedName("epoch_time")
	private long epoch_time;

	@SerializedName("image_key")
	private String imageKey;

	@SerializedName("video_key")
	private String videoKey;

	@SerializedName("post_action")
	private String postAction;

	@SerializedName("policy")
	private String policy;

	public void setSignature(String signature){
		this.signature = signature;
	}

	public String getSignature(){
		return signature;
	}

	public void setAWSAccessKeyId(String aWSAccessKeyId){
		this.aWSAccessKeyId = aWSAccessKeyId;
	}

	public String getAWSAccessKeyId(){
		return aWSAccessKeyId;
	}

	public void setAcl(String acl){
		this.acl = acl;
	}

	public String getAcl(){
		return acl;
	}

	public void setPostAction(String postAction){
		this.postAction = postAction;
	}

	public String getPostAction(){
		return postAction;
	}

	public void setKey(String key){
		this.key = key;
	}

	public String getKey(){
		return key;
	}

	public String getImageKey() {
		return imageKey;
	}

	public void setImageKey(String imageKey) {
		this.imageKey = imageKey;
	}

	public String getVideoKey() {
		return videoKey;
	}

	public void setVideoKey(String videoKey) {
		this.videoKey = videoKey;
	}

	public void setPolicy(String policy){
		this.policy = policy;
	}

	public String getPolicy(){
		return policy;
	}

	/**
	 * Prints signature, access key id, acl, post action, key and policy in that order; epoch time
	 * and the image and video keys are not included, and a null field shows as 'null'.
	 */
	@Override
 	public String toString(){
		return 
			"S3FeedMediaParamsResponse{" +
			"signature = '" + signature + '\'' + 
			",aWSAccessKeyId = '" + aWSAccessKeyId + '\'' + 
			",acl = '" + acl + '\'' + 
			",post_action = '" + postAction + '\'' + 
			",key = '" + key + '\'' +
			",policy = '" + policy + '\'' +
			"}";
		}

	public long getEpoch_time() {
		return epoch_time;
	}

	public void setEpoch_time(long epoch_time) {
		this.epoch_time = epoch_time;
	}
}
