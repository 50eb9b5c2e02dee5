/*
 * Holds app update info as strings, and reformats the update text into lines when it is set.
 */
package com.lorretix.model;

/**
 * 应用更新
 */
public class AppUpdate {
	
	
	
	private String isNeed;
	
	private String updateContent;
	
	private String updateUrl;

	public String getIsNeed() {
		return isNeed;
	}

	public void setIsNeed(String isNeed) {
		this.isNeed = isNeed;
	}

	public String getUpdateContent() {
		return updateContent;
	}

	public void setUpdateContent(String updateContent) {
		// "a#b" becomes a and b, each followed by a newline. "a#" splits into one piece, because
		// split drops trailing empty pieces, so it is kept unchanged. Null input throws.
		String[]content=updateContent.split("#");
		StringBuilder builder=new StringBuilder();
		if(content.length>1){
				for(int i=0;i<content.length;i++){
					builder.append(content[i]).append("\n");
				}
		}else
			builder.append(updateContent);
		this.updateContent = builder.toString();
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}
	
	
	
	
}
