/*
 * Holds one stored mail settings record read by Gson: the fields of EmailSettingsRequest plus an
 * int id and a password1 string. Its simple name is the same as the CalendarSettings ResultsItem,
 * so a class that uses both must qualify one with its package.
 */
package go.socialchains.app.modal.EmailSettings;

import com.google.gson.annotations.SerializedName;

public class ResultsItem{

	/**
	 * A missing port key leaves the int field at 0, which cannot be told apart from a port
	 * actually sent as 0.
	 */
	@SerializedName("imap_port")
	private int imapPort;

	@SerializedName("password")
	private String password;

	@SerializedName("smtp_port")
	private int smtpPort;

	@SerializedName("smtp_host")
	private String smtpHost;

	/**
	 * Also a primitive int, so a missing id reads as 0.
	 */
	@SerializedName("id")
	private int id;

	/**
	 * Stored separately from password under its own key, password1.
	 */
	@SerializedName("password1")
	private String password1;

	@SerializedName("imap_host")
	private String imapHost;

	@SerializedName("server_type")
	private String serverType;

	@SerializedName("username")
	private String username;

	public void setImapPort(int imapPort){
		this.imapPort = imapPort;
	}

	public int getImapPort(){
		return imapPort;
	}

	public void setPassword(String password){
		this.password = password;
	}

	public String getPassword(){
		return password;
	}

	public void setSmtpPort(int smtpPort){
		this.smtpPort = smtpPort;
	}

	public int getSmtpPort(){
		return smtpPort;
	}

	public void setSmtpHost(String smtpHost){
		this.smtpHost = smtpHost;
	}

	public String getSmtpHost(){
		return smtpHost;
	}

	public void setId(int id){
		this.id = id;
	}

	public int getId(){
		return id;
	}

	public void setPassword1(String password1){
		this.password1 = password1;
	}

	public String getPassword1(){
		return password1;
	}

	public void setImapHost(String imapHost){
		this.imapHost = imapHost;
	}

	public String getImapHost(){
		return imapHost;
	}

	public void setServerType(String serverType){
		this.serverType = serverType;
	}

	public String getServerType(){
		return serverType;
	}

	public void setUsername(String username){
		this.username = username;
	}

	public String getUsername(){
		return username;
	}

	@Override
 	public String toString(){
		// Fields print in declaration order rather than grouped by protocol, so imap_port comes
		// first and imap_host comes near the end.
		return 
			"ResultsItem{" + 
			"imap_port = '" + imapPort + '\'' + 
			",password = '" + password + '\'' + 
			",smtp_port = '" + smtpPort + '\'' + 
			",smtp_host = '" + smtpHost + '\'' + 
			",id = '" + id + '\'' + 
			",password1 = '" + password1 + '\'' + 
			",imap_host = '" + imapHost + '\'' + 
			",server_type = '" + serverType + '\'' + 
			",username = '" + username + '\'' + 
			"}";
		}
}
