// Stand-in for the ad-exchange SDK's ResourceHelper: looks drawables up by name in the app's resources.
package com.es.common;

import android.content.Context;

public class ResourceHelper {
	private final Context context;

	private ResourceHelper(Context context) {
		this.context = context;
	}

	public static ResourceHelper getInstance(Context context) {
		return new ResourceHelper(context);
	}

	public int getDrawableId(String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
