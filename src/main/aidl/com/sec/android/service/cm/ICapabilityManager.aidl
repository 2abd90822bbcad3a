package com.sec.android.service.cm;

interface ICapabilityManager
{
	void enableCapabilityManager();
	void disalbeCapabilityManager();
	void blockPermission(in String[] permissions, String pkgname);
	void allowPermission(in String[] permissions, String pkgname);
	void removeBlockedPackageData(String pkgname);
	void setAlertDialogEnableType(int type);
	void setAlertDialogVisible(String pkgname);
	void setAlertDialogInvisible(String pkgname);
}
