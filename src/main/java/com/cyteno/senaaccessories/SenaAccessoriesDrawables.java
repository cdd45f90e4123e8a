/*
 * Decodes the app's large drawable resources into BitmapDrawables. Each public getter passes its
 * resource id to getBitmapDrawable, which decodes a new bitmap on every call; nothing is cached.
 */
package com.cyteno.senaaccessories;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

/**
 * The app's large images, each decoded from its drawable resource into a BitmapDrawable.
 */
public class SenaAccessoriesDrawables {

	public static BitmapDrawable getBdIntro(Context context) {
		return getBitmapDrawable(context, R.drawable.intro);
	}

	public static BitmapDrawable getBdWDSAPModeBeginWDS(Context context) {
		return getBitmapDrawable(context, R.drawable.wds_apmode_begin_wds);
	}

	public static BitmapDrawable getBdWDSAPModeChangeConnectedAP(Context context) {
		return getBitmapDrawable(context, R.drawable.wds_apmode_change_connected_ap);
	}

	private static BitmapDrawable getBitmapDrawable(Context context, int id) {
		Resources resources = context.getResources();
		// The same Resources go to both the decoder and the BitmapDrawable constructor, so the
		// drawable takes its density from them and draws at the intended size.
		return new BitmapDrawable(resources, BitmapFactory.decodeResource(resources, id));
	}

}
