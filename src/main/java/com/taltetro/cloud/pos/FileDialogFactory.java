/*
 * Builds an AlertDialog whose whole content is a FileListView browsing from the root, with the
 * given title.
 */
package com.taltetro.cloud.pos;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import java.util.Map;

public final class FileDialogFactory {
	public static String FILE_DIALOG_TAG = "OpenFileDialog";

	public static Dialog showFileDialog(int dialogId, Context context,
                                        String title, BundleCallback listener, String filterExtensions,
                                        Map iconResources) {
		Dialog fileDialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// dialogId is passed on because FileListView dismisses the dialog through the activity by
		// that id once a file is picked.
		builder.setView(new FileListView(context, dialogId, listener,
				filterExtensions, iconResources));
		fileDialog = builder.create();
		fileDialog.setTitle(title);
		return fileDialog;
	}

}
