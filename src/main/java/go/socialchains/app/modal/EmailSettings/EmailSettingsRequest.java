/*
 * Holds mail account settings for Gson to map to the snake_case JSON keys in the annotations: an
 * IMAP host and an SMTP host with their ports, plus the credentials and a server type.
 */
package go.socialchains.app.modal.EmailSettings;

import com.google.gson.annotations.SerializedName;

public class EmailSettingsRequest{

	/**
	 * Ports are primitive ints, so an unset port is written as 0 instead of being omitted, and a
	 * missing key on reading also gives 0.
	 */
	@SerializedName("imap_port")
	private int imapPort;

	@SerializedName("password")
	private String password;

	@SerializedName("smtp_port")
	private int smtpPort;

	@SerializedName("smtp_host")
	private String smtpHost;

	@SerializedName("imap_host")
	private String imapHost;

	/**
	 * server_type is a free-form string; no set of allowed values is enforced here.
	 */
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
		// Port numbers are quoted just like the strings, e.g. smtp_port = '587'.
		return 
			"EmailSettingsRequest{" + 
			"imap_port = '" + imapPort + '\'' + 
			",password = '" + password + '\'' + 
			",smtp_port = '" + smtpPort + '\'' + 
			",smtp_host = '" + smtpHost + '\'' + 
			",imap_host = '" + imapHost + '\'' + 
			",server_type = '" + serverType + '\'' + 
			",username = '" + username + '\'' + 
			"}";
		}
}
