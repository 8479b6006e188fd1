/*
 * Checks whether a home-screen shortcut with a given title exists by querying the launcher's
 * favorites content provider. The provider URI is looked up once and cached. The lookup first
 * scans installed packages for a provider guarded by the launcher READ_SETTINGS permission. If
 * none is found, it builds the authority from the default home app's package, and failing that it
 * picks a stock launcher authority by SDK level. isShortCutExist is the entry point, and the other
 * methods serve this lookup.
 */
package my.fun.cam.thinkure;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;

public class launcherUtil {

	/**
	 * Cached full content URI string from getAuthorityFromPermission, including scheme and
	 * favorites path; it is set on the first isShortCutExist call and reused after that, since
	 * that method never returns an empty string.
	 */
	private static String AUTHORITY = null;

	/**
	 * 判断是否已经创建了快捷方式
	 */
	public static boolean isShortCutExist(Context context, String title) {
		ValtaBexApplication.MyLog("e","myu","isShortcutCreated r1");
		boolean isInstallShortcut = false;
		// A null context or empty title returns false without any query.
		if(context != null && !TextUtils.isEmpty(title)) {
			ValtaBexApplication.MyLog("e","myu","isShortcutCreated r2");
			if (TextUtils.isEmpty(AUTHORITY)) {
				AUTHORITY = getAuthorityFromPermission(context);
			}
			ValtaBexApplication.MyLog("e","myu","isShortcutCreated r3"+AUTHORITY);
			final ContentResolver cr = context.getContentResolver();
			ValtaBexApplication.MyLog("e","myu","isShortcutCreated r4");
			if (!TextUtils.isEmpty(AUTHORITY)) {
				ValtaBexApplication.MyLog("e","myu","isShortcutCreated r5");
				try {
					final Uri CONTENT_URI = Uri.parse(AUTHORITY);
					ValtaBexApplication.MyLog("e","myu","isShortcutCreated r6");
					// Selects rows whose title column equals the given title; one or more rows
					// means the shortcut exists.
					final Cursor c = cr.query(CONTENT_URI, 
							new String[] {"title", "iconResource" }, "title=?",
							new String[] { title }, null);
					ValtaBexApplication.MyLog("e","myu","isShortcutCreated r7");
					if(c != null && c.getCount() > 0) {
						ValtaBexApplication.MyLog("e","myu","isShortcutCreated r8");
						isInstallShortcut = true;
					}
					ValtaBexApplication.MyLog("e","myu","isShortcutCreated r9");
					if(c != null && !c.isClosed()) {
						c.close();
					}
					ValtaBexApplication.MyLog("e","myu","isShortcutCreated r10");
				} catch (Exception e) {
					// Query failures, such as a missing provider or a denied permission, are
					// logged and the result stays false.
					ValtaBexApplication.MyLog("e","myu","isShortcutCreated r11");
					ValtaBexApplication.MyLog("e","isShortcutCreated", e.getMessage());
				}
			}
		}
		return isInstallShortcut;
	}
	
	public static String getCurrentLauncherPackageName(Context context) {
		ValtaBexApplication.MyLog("e","myu","isShortcutCreated getCurrentLauncherPackageName r1");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo res = context.getPackageManager().resolveActivity(intent, 0);
        String current = "";
        if (res == null || res.activityInfo == null) {
        	ValtaBexApplication.MyLog("e","myu","isShortcutCreated getCurrentLauncherPackageName r2");
            current = "";
        } else if (res.activityInfo.packageName.equals("android")) {
        	ValtaBexApplication.MyLog("e","myu","isShortcutCreated getCurrentLauncherPackageName r3");
            current = "";
        } else {
        	ValtaBexApplication.MyLog("e","myu","isShortcutCreated getCurrentLauncherPackageName r4 "+res.activityInfo.packageName);
            current = res.activityInfo.packageName;
        }
        return current;
	}

	public static String getAuthorityFromPermissionDefault(Context context) {
		return getThirdAuthorityFromPermission(context, "com.android.launcher.permission.READ_SETTINGS");
	}

	public static String getThirdAuthorityFromPermission(Context context, String permission)
	{
		ValtaBexApplication.MyLog("e","myu","isShortcutCreated getThirdAuthorityFromPermission r1");
		if (TextUtils.isEmpty(permission)) {
			return "";
		}

		try {
			ValtaBexApplication.MyLog("e","myu","isShortcutCreated getThirdAuthorityFromPermission r2");
			// Flag 8 is PackageManager.GET_PROVIDERS, so each PackageInfo includes its providers
			// array.
			List<PackageInfo> packInfos = context.getPackageManager().getInstalledPackages(8);
			if (packInfos == null) {
				return "";
			}
			ValtaBexApplication.MyLog("e","myu","isShortcutCreated getThirdAuthorityFromPermission r3");
			for (PackageInfo info : packInfos)
			{
				ProviderInfo[] providers = info.providers;
				if (providers != null)
				{
					for (ProviderInfo provider : providers)
					{
						if (provider.readPermission != null)
						{
							ValtaBexApplication.MyLog("e","myu","isShortcutCreated r999 "+provider.readPermission);
						}
						// Either the read or the write permission may match; the first such
						// provider whose authority also contains ".launcher.settings" is returned,
						// in the order getInstalledPackages lists them.
						if (permission.equals(provider.readPermission) ||
								permission.equals(provider.writePermission))
						{
							if (!TextUtils.isEmpty(provider.authority) &&
									provider.authority.contains(".launcher.settings")) {
								return provider.authority;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when nothing matches or an exception was caught.
		return "";
	}

	/** 从权限读取Authority */
	public static String getAuthorityFromPermission(Context context) {
		String defaultValue = getAuthorityFromPermissionDefault(context);
		ValtaBexApplication.MyLog("e","myu","isShortcutCreated getAuthorityFromPermissionDefault "+defaultValue);
		if (defaultValue == null || defaultValue.trim().equals("")) {
			String mCurrentLauncherPackageName = getCurrentLauncherPackageName(context);
			if (!TextUtils.isEmpty(mCurrentLauncherPackageName)) {
				// For example, a home package "x.y.home" gives the authority
				// "x.y.home.launcher.settings".
				defaultValue = mCurrentLauncherPackageName + ".launcher.settings";
			}
		}
		if (TextUtils.isEmpty(defaultValue)) {
			int version = Build.VERSION.SDK_INT;
			// 2.2 <= && <= 4.3
			if (version < Build.VERSION_CODES.FROYO) {
				defaultValue = "com.android.launcher.settings";
			} else if (version < Build.VERSION_CODES.KITKAT) {
				defaultValue = "com.android.launcher2.settings";
			} else {
				defaultValue = "com.android.launcher3.settings";
			}
		}

		return "content://" + defaultValue + "/favorites?notify=true";
	}

}
