/*
 * A profile row descriptor holding an avatar URL, a name label and a detail label, which
 * ProfileRowView shows, plus two ids that are kept private.
 */
package com.ray.antush.widgets.row;

public class ProfileRowDescriptor extends BaseRowDescriptor {

	private final int iconId;
	private final int userNameId;
	public String iconResUrl;
	public String label;
	public String detailLabel;
	
	public ProfileRowDescriptor(int rowId, int iconId, int userNameId, String iconResUrl, String label, String detailLabel) {
		super(rowId);
		this.iconId = iconId;
		this.userNameId = userNameId;
		this.iconResUrl = iconResUrl;
		this.label = label;
		this.detailLabel = detailLabel;
	}

}
