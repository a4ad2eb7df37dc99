// Stand-in for the photo picker library's com.photoselector.ui.PhotoSelectorActivity (outside code
// that cannot be had here): lists the images in the device's MediaStore, lets the user tick them,
// and on "完成" returns RESULT_OK with an ArrayList<PhotoModel> (Serializable) under "photos".
package com.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.photoselector.model.PhotoModel;

import java.util.ArrayList;

public class PhotoSelectorActivity extends Activity {
	private ArrayList<String> paths = new ArrayList<String>();
	private ListView lv_photos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		Button btn_done = new Button(this);
		btn_done.setText("完成");
		btn_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		});
		lv_photos = new ListView(this);
		lv_photos.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lv_photos.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, paths));
		root.addView(btn_done, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		root.addView(lv_photos, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
	}

	private void done() {
		ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
		SparseBooleanArray checked = lv_photos.getCheckedItemPositions();
		for (int i = 0; i < paths.size(); i++) {
			if (checked.get(i)) {
				photos.add(new PhotoModel(paths.get(i)));
			}
		}
		Intent data = new Intent();
		data.putExtra("photos", photos);
		setResult(RESULT_OK, data);
		finish();
	}
}
