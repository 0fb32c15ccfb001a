// Stand-in for the Kakao SDK story screen: a text field, a permission box, the image and a Post button that calls postStory().
package com.kakao.api.story;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.kakao.api.Kakao;

import java.io.File;
import java.io.InputStream;

/**
 * The image is the intent extra EXTRA_MEDIA_PATH: a file path, else an asset name.
 */
public abstract class BasePostStoryActivity extends Activity {

	public static final String EXTRA_MEDIA_PATH = "mediaPath";
	/** View ids of the screen. */
	public static final int ID_CONTENT = 0x7f0f0001, ID_PERMISSION = 0x7f0f0002, ID_POST = 0x7f0f0004;

	protected Kakao kakao;
	protected EditText etContent;
	protected CheckBox cbPermission;
	protected String mediaPath;
	protected Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mediaPath = getIntent().getStringExtra(EXTRA_MEDIA_PATH);
		bitmap = loadBitmap(mediaPath);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		etContent = new EditText(this);
		etContent.setId(ID_CONTENT);
		layout.addView(etContent);
		cbPermission = new CheckBox(this);
		cbPermission.setId(ID_PERMISSION);
		cbPermission.setText("Public");
		layout.addView(cbPermission);
		ImageView image = new ImageView(this);
		image.setImageBitmap(bitmap);
		layout.addView(image);
		Button post = new Button(this);
		post.setId(ID_POST);
		post.setText("Post");
		post.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				postStory();
			}
		});
		layout.addView(post);
		setContentView(layout);
	}

	public abstract void postStory();

	private Bitmap loadBitmap(String path) {
		if (path == null)
			return null;
		if (new File(path).isFile())
			return BitmapFactory.decodeFile(path);
		try {
			InputStream in = getAssets().open(path);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
