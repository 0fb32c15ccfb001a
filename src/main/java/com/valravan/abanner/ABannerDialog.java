/*
 * Shows a full-screen, transparent dialog that steps through a server-provided list of image or
 * web banners. loadABanner(int) posts the SDK settings to the banner service and keeps the JSON
 * reply. loadABannerNC walks that same reply without another request, skipping entries that have
 * no image URL or were hidden for today. loadABannerImage puts the chosen entry on screen and
 * wires its three tap targets. The close button records the "hide today" choice in
 * SharedPreferences and advances bannerCount, the shared index, until the list or the cap at index
 * 15 runs out.
 */
package com.valravan.abanner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import com.valravan.alicead.AliceADManager;
import com.valravan.asetting.ASettingManager;
import com.valravan.avocadoSDK.R;
import com.valravan.webview.AWebviewManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.image.SmartImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ABannerDialog extends Dialog {
	private Context mContext;
	private Intent intent;

	/**
	 * Static, so every dialog shares one HTTP client and one parameter set, and each request puts
	 * the same three keys into it.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	private static RequestParams params = new RequestParams();

	/**
	 * Last reply from the banner service; loadABannerNC reads it, so loadABanner(int) must have
	 * succeeded before it is used.
	 */
	JSONObject bannerResponse;

	private CheckBox chkToday;

	/**
	 * Static, so all dialog instances share the checkbox state; it is reset to false whenever a
	 * banner is shown and after its hide date is stored.
	 */
	private static Boolean isChkToday = false;

	private SmartImageView ivABanner;
	private WebView wvABanner;

	private Button btnCloseABanner;
	private ImageButton ibtnTarget;
	private ImageButton ibtnTarget2;
	private ImageButton ibtnTarget3;

	private JSONArray jArray = null;

	/**
	 * Index of the banner now shown within IMAGE_VIEW; every path stops above index 15, so at most
	 * sixteen entries are considered.
	 */
	private int bannerCount = 0;

	/**
	 * Targets of the banner now shown; the tap listeners read these fields at click time, not the
	 * values they had when the listener was created.
	 */
	String _tmpTarget = "";
	String _tmpTarget2 = "";
	String _tmpTarget3 = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Runs on the first show(); mContext comes from the constructor, and the title feature
		// must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Orientation Check
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.abanner);

		} else {
			setContentView(R.layout.abanner_landscape);

		}

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // No dimming
																			// behind
		getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT); // Dialog Size Change
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // FULLSCREEN ADD
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // Transparent
																	// background

		ibtnTarget = (ImageButton) findViewById(R.id.ibtnTarget);
		ibtnTarget2 = (ImageButton) findViewById(R.id.ibtnTarget2);
		ibtnTarget3 = (ImageButton) findViewById(R.id.ibtnTarget3);
		ivABanner = (SmartImageView) findViewById(R.id.ivABanner);
		wvABanner = (WebView) findViewById(R.id.wvABanner);

		chkToday = (CheckBox) findViewById(R.id.chkToday);
		chkToday.setChecked(false);
		chkToday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (buttonView.getId() == (R.id.chkToday)) {
					if (isChecked) {
						isChkToday = true;
					} else {
						isChkToday = false;
					}
				}

			}
		});

		// Hide dates live in a preference file per cp_id, under the key "chkedday_" plus the
		// banner's UNIQUE_NO, holding the day in getToday() form.
		final SharedPreferences prefs = mContext.getSharedPreferences("today_"
				+ ASettingManager.cp_id, Activity.MODE_PRIVATE);

		btnCloseABanner = (Button) findViewById(R.id.btnCloseABanner);
		btnCloseABanner.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hide this banner for the rest of today
				if (isChkToday) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString(
							"chkedday_"
									+ jArray.optJSONObject(bannerCount)
											.optString("UNIQUE_NO"),
							getToday()); // value to store
					editor.commit();
					isChkToday = false;
				}

				// Example: with three entries and bannerCount 2, the index becomes 3, fails the
				// length test, is reset to 0 and the dialog closes.
				bannerCount++;

				Log.d("AvocadoSDK", bannerCount + "/" + jArray.length());

				if (bannerCount < jArray.length() && bannerCount <= 15) {

					// One entry with an empty IMAGE_URL is skipped here; loadABannerNC then checks
					// the following entry in full, including its hide date.
					if (jArray.optJSONObject(bannerCount).optString("IMAGE_URL")
							.length() == 0) {
						bannerCount++;
						loadABannerNC(bannerCount);
					} else {
						loadABannerNC(bannerCount);
					}

				} else {
					bannerCount = 0;
					dismiss();
				}

			}
		});
	}

	/**
	 * Fetches the banner list and shows the entry at _bannerCount, or the first later one that
	 * qualifies; an index above 15 closes the dialog at once. A failed request only writes a log
	 * line, and a reply whose STAT_CODE is not "1" shows nothing.
	 */
	public void loadABanner(int _bannerCount) {
		Log.d("AvocadoSDK", "loadABanner");
		bannerCount = _bannerCount;

		if (bannerCount > 15)
			dismiss();
		else {
			params.put("cp_id", ASettingManager.cp_id);
			params.put("cp_key", ASettingManager.cp_key);
			params.put("cp_os", ASettingManager.cp_os);

			client.post("https://banner.example/mobile/api/get_images_banner.php?version=2", 
					params, new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(JSONObject response) {
							try {
								Log.d("AvocadoSDK", "loadABanner onSuccess");

								bannerResponse = response;

								// getString and getJSONArray throw JSONException when STAT_CODE or
								// IMAGE_VIEW is missing, which lands in the catch and dismisses
								// the dialog.
								if (response.getString("STAT_CODE").equals("1")) {

									if (bannerCount > 15)
										dismiss();
									else {
										jArray = response
												.getJSONArray("IMAGE_VIEW");

										if (bannerCount < jArray.length() && bannerCount <= 15) {

											if (jArray
													.optJSONObject(bannerCount) != null) {

												final SharedPreferences prefs = mContext
														.getSharedPreferences(
																"today_"
																		+ ASettingManager.cp_id,
																Activity.MODE_PRIVATE);

												String chked_day = prefs
														.getString(
																"chkedday_"
																		+ jArray.optJSONObject(
																				bannerCount)
																				.optString(
																						"UNIQUE_NO"),
																"");

												// Skip banners hidden for today
												if (chked_day.equals(getToday())) {
													// Moving on goes through loadABannerNC, which reuses
													// bannerResponse instead of sending another request.
													bannerCount++;
													loadABannerNC(bannerCount);
												} else {

													if (jArray
															.optJSONObject(bannerCount) != null) {
														if (jArray
																.optJSONObject(
																		bannerCount)
																.optString("IMAGE_URL")
																.length() == 0) {
															bannerCount++;
															loadABannerNC(bannerCount);
														} else {
															loadABannerImage(
																	jArray.optJSONObject(
																			bannerCount)
																			.optString(
																					"IMAGE_URL"),
																	jArray.optJSONObject(
																			bannerCount)
																			.optString(
																					"TARGET"),
																	jArray.optJSONObject(
																			bannerCount)
																			.optString(
																					"TARGET2"),
																	jArray.optJSONObject(
																			bannerCount)
																			.optString(
																					"TARGET3"));
														}
													} else {
														dismiss();
													}

												}
											}
										} else {
											// The index is past the end of the list, so it is
											// reset and the next run starts again from the first
											// banner.
											bannerCount = 0;
											dismiss();
										}
									}
								}
							} catch (JSONException e) {
								dismiss();
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable e) {
							Log.d("AvocadoSDK", "loadABanner onFailure");
						}

					});

		}

	}

	/**
	 * Same walk as the success handler of loadABanner(int), but over the cached bannerResponse. It
	 * calls itself once for each skipped entry, so the recursion stays at most sixteen levels deep
	 * because of the cap.
	 */
	private void loadABannerNC(int _bannerCount) {
		Log.d("AvocadoSDK", "loadABannerNC");
		bannerCount = _bannerCount;

		if (bannerCount > 15)
			dismiss();
		else {

			try {
				if (bannerResponse.getString("STAT_CODE").equals("1")) {

					if (bannerCount > 15)
						dismiss();
					else {

						jArray = bannerResponse.getJSONArray("IMAGE_VIEW");

						if (bannerCount < jArray.length() && bannerCount <= 15) {

							if (jArray.optJSONObject(bannerCount) != null) {

								final SharedPreferences prefs = mContext
										.getSharedPreferences(
												"today_" + ASettingManager.cp_id,
												Activity.MODE_PRIVATE);

								String chked_day = prefs.getString("chkedday_"
										+ jArray.optJSONObject(bannerCount)
												.optString("UNIQUE_NO"), "");

								// A stored date equal to today means the checkbox was ticked for
								// this UNIQUE_NO earlier today, so the entry is passed over.
								if (chked_day.equals(getToday())) {
									bannerCount++;
									loadABannerNC(bannerCount);
								} else {

									if (jArray.optJSONObject(bannerCount) != null) {

										if (jArray.optJSONObject(bannerCount)
												.optString("IMAGE_URL")
												.length() == 0) {
											bannerCount++;
											loadABannerNC(bannerCount);
										} else {
											loadABannerImage(
													jArray.optJSONObject(
															bannerCount)
															.optString(
																	"IMAGE_URL"),
													jArray.optJSONObject(
															bannerCount)
															.optString(
																	"TARGET"),
													jArray.optJSONObject(
															bannerCount)
															.optString(
																	"TARGET2"),
													jArray.optJSONObject(
															bannerCount)
															.optString(
																	"TARGET3"));
										}

									} else {
										dismiss();
									}
								}

							}
						} else {
							bannerCount = 0;
							dismiss();
						}
					}
				}
			} catch (JSONException e) {
				dismiss();
				e.printStackTrace();
			}
		}

	}

	/**
	 * Shows one banner given by the caller, with no request and no list. show() runs first so that
	 * onCreate has built the views, and the close listener set there is then replaced with a plain
	 * dismiss. The hide-today checkbox is hidden because there is no UNIQUE_NO to store.
	 */
	public void loadABanner(String img_url, String target, String target2,
			String target3) {

		show();

		loadABannerImage(img_url, target, target2, target3);

		chkToday = (CheckBox) findViewById(R.id.chkToday);
		chkToday.setVisibility(ImageButton.INVISIBLE);

		btnCloseABanner = (Button) findViewById(R.id.btnCloseABanner);
		btnCloseABanner.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * show() comes first so that onCreate has found the views used below; the checkbox is cleared
	 * for each banner so a tick never carries over to the next one.
	 */
	private void loadABannerImage(String img_url, String target,
			String target2, String target3) {

		show();

		_tmpTarget = target;
		_tmpTarget2 = target2;
		_tmpTarget3 = target3;

		chkToday = (CheckBox) findViewById(R.id.chkToday);
		chkToday.setChecked(false);
		isChkToday = false;

		// A listener is set only for a non-empty target; an older listener left on the button
		// reads the field, which is now empty, and does nothing.
		if (_tmpTarget.length() > 0) {
			ibtnTarget.setOnClickListener(new ImageButton.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (_tmpTarget.length() > 0) {
						// "alicead" opens the AliceAD screen with -1 as its limit. A target
						// containing "webview" opens the SDK web view, and anything else goes to
						// an ACTION_VIEW intent. Both URL cases append the kakao_id value from
						// ASettingManager, joined with '&'.
						if (_tmpTarget.equals("alicead")) {
							AliceADManager aliceADManager = new AliceADManager(
									mContext);

							int nLimitADNum = -1;
							aliceADManager.showAliceAD(nLimitADNum);
						} else {
							if (_tmpTarget.matches(".*webview.*")) {
								AWebviewManager aWebviewManager = new AWebviewManager(
										mContext);

								aWebviewManager
										.showAWebview(_tmpTarget
												+ "&kakao_id="
												+ ASettingManager.kakaoid);

							} else {
								intent = new Intent(Intent.ACTION_VIEW, Uri
										.parse(_tmpTarget + "&kakao_id="
												+ ASettingManager.kakaoid));
								mContext.startActivity(intent);
							}
						}
					}
				}
			});

		}

		// Same dispatch as the first target, applied to the second button and its own field.
		if (_tmpTarget2.length() > 0) {
			ibtnTarget2.setOnClickListener(new ImageButton.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (_tmpTarget2.length() > 0) {
						if (_tmpTarget2.equals("alicead")) {
							AliceADManager aliceADManager = new AliceADManager(
									mContext);

							int nLimitADNum = -1;
							aliceADManager.showAliceAD(nLimitADNum);
						} else {
							if (_tmpTarget2.matches(".*webview.*")) {
								AWebviewManager aWebviewManager = new AWebviewManager(
										mContext);

								aWebviewManager
										.showAWebview(_tmpTarget2
												+ "&kakao_id="
												+ ASettingManager.kakaoid);

							} else {
								intent = new Intent(Intent.ACTION_VIEW, Uri
										.parse(_tmpTarget2 + "&kakao_id="
												+ ASettingManager.kakaoid));
								mContext.startActivity(intent);
							}

						}
					}

				}
			});
		}

		// Same dispatch again for the third button, reading _tmpTarget3 at click time.
		if (_tmpTarget3.length() > 0) {
			ibtnTarget3.setOnClickListener(new ImageButton.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (_tmpTarget3.length() > 0) {
						if (_tmpTarget3.equals("alicead")) {
							AliceADManager aliceADManager = new AliceADManager(
									mContext);

							int nLimitADNum = -1;
							aliceADManager.showAliceAD(nLimitADNum);
						} else {
							if (_tmpTarget3.matches(".*webview.*")) {
								AWebviewManager aWebviewManager = new AWebviewManager(
										mContext);

								aWebviewManager
										.showAWebview(_tmpTarget3
												+ "&kakao_id="
												+ ASettingManager.kakaoid);

							} else {
								intent = new Intent(Intent.ACTION_VIEW, Uri
										.parse(_tmpTarget3 + "&kakao_id="
												+ ASettingManager.kakaoid));
								mContext.startActivity(intent);
							}
						}
					}
				}
			});
		}

		// JPG banners are shown as an image, anything else in the web view
		if (img_url.matches(".*jpg.*")) {
			// The pattern has .* on both sides, so "jpg" anywhere in the URL counts: "a.jpg?x=1"
			// shows as an image, while "a.jpeg" goes to the web view.
			ibtnTarget.setVisibility(ImageButton.VISIBLE);
			ibtnTarget2.setVisibility(ImageButton.VISIBLE);
			ibtnTarget3.setVisibility(ImageButton.VISIBLE);
			ivABanner.setVisibility(SmartImageView.VISIBLE);
			wvABanner.setVisibility(WebView.INVISIBLE);

			ivABanner.setImageUrl(img_url);
		} else {

			// The tap buttons are hidden for web banners, so their targets cannot be used while a
			// page is shown.
			ibtnTarget.setVisibility(ImageButton.INVISIBLE);
			ibtnTarget2.setVisibility(ImageButton.INVISIBLE);
			ibtnTarget3.setVisibility(ImageButton.INVISIBLE);
			ivABanner.setVisibility(SmartImageView.INVISIBLE);

			WebSettings webSettings = wvABanner.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setDefaultTextEncodingName("UTF-8");
			webSettings.setLightTouchEnabled(true);
			webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
			webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

			// The plugin state is set only on API level FROYO and above.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
				webSettings.setPluginState(WebSettings.PluginState.ON); // Flash Player Plug
																		// In
			}

			// "outlink" pages get no clients so links open outside the web view
			if (img_url.indexOf("outlink") < 0) {
				wvABanner.setWebChromeClient(new WebChromeClient());
				wvABanner.setWebViewClient(new WebViewClient());
			} else {
				wvABanner.setWebChromeClient(null);
				wvABanner.setWebViewClient(null);
			}

			wvABanner.setVerticalScrollbarOverlay(false);
			wvABanner.setVerticalScrollBarEnabled(false);
			wvABanner.setHorizontalScrollbarOverlay(false);
			wvABanner.setHorizontalScrollBarEnabled(false);
			wvABanner.setBackgroundColor(Color.WHITE);

			wvABanner.loadUrl(img_url);
		}

	}

	/**
	 * Returns the day as eight digits, year then month then day, in the device's default time
	 * zone. It is used both to write and to compare hide dates, so a hide lasts until local
	 * midnight.
	 */
	private String getToday() {

		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd",
				Locale.KOREA);

		return formatter.format(new Date());
	}

	public ABannerDialog(Context context) {
		super(context);
		this.mContext = context;
	}
}
