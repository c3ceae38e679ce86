/*
 * Drives MainActivity under Robolectric and checks its two screens: the grid of asset pictures
 * under a banner, and the single full-size picture reached by tapping. Static helpers build the
 * activity, register fake installed apps in the shadow package manager, and replay taps, long
 * presses and horizontal swipes. Tests then read the activity's package-visible fields (adapter
 * item list, current picture index, measured width, saved file) alongside what the views show. The
 * sharing tests check the copy written to the tmp folder of external storage, the target dialog
 * and the chooser intent, so apps must be installed before start().
 */
package com.pelvorio.cuteemotionchatlinewhatsapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Matched exactly against the text view: this hint shows on the grid, including after
	 * returning from the full view; the next one shows while a picture is full size.
	 */
	static final String GRID_HINT = "Tab on Image for large view or hold tab to share";
	static final String FULL_HINT = "Tab Share Button to share picture";

	/**
	 * setup() runs create, start and resume and makes the window visible, so views are laid out
	 * before tests read sizes.
	 */
	static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Installs an app whose activity answers the given filter, as a phone with that app would have it. */
	static void install(String packageName, IntentFilter filter) throws Exception {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// The component is the package name plus ".Main"; addActivityIfNotPresent keeps one
		// activity per package, so installing a package twice adds a second filter to the same
		// activity.
		ComponentName activity = new ComponentName(packageName, packageName + ".Main");
		pm.addActivityIfNotPresent(activity);
		pm.addIntentFilterForActivity(activity, filter);
	}

	static void installLaunchable(String packageName) throws Exception {
		// In the dialog tests, only packages with this MAIN plus LAUNCHER filter get an entry.
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		install(packageName, launcher);
	}

	static void installShareTarget(String packageName) throws Exception {
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		// A package with only this filter gets no dialog entry, but the chosen target needs this
		// filter for a send to start.
		send.addDataType("image/*");
		install(packageName, send);
	}

	static void tap(MainActivity activity, int position) {
		GridView grid = (GridView) activity.findViewById(R.id.gridView);
		// Passes a null view, so only the position reaches the click listener.
		grid.performItemClick(null, position, 0);
	}

	static void swipe(MainActivity activity, float dx) {
		View full = activity.findViewById(R.id.fullview);
		// Down at x 200 and up at 200 + dx at the same height: a negative dx moves left, which the
		// swipe test shows advances to the next picture.
		full.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 100, 0));
		full.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200 + dx, 100, 0));
	}

	static void longPress(MainActivity activity, int position) {
		GridView grid = (GridView) activity.findViewById(R.id.gridView);
		// Calls the long-click listener directly instead of dispatching touches, so no press
		// timing is involved.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, 0);
	}

	static String hint(MainActivity activity) {
		return ((TextView) activity.findViewById(R.id.textView)).getText().toString();
	}

	static byte[] asset(MainActivity activity, int position) throws Exception {
		// Returns the asset file's raw bytes, so comparisons show the saved copy is byte-identical
		// rather than re-encoded.
		return activity.getAssets().open(activity.myImageAdapter.itemList.get(position)).readAllBytes();
	}

	static File savedCopy() {
		// Requires exactly one file in the tmp folder, named share followed by digits and .png.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "tmp").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("share\\d+\\.png"));
		return saved[0];
	}

	@Test
	public void startListsTheAssetPicturesUnderTheBanner() {
		MainActivity activity = start();

		// Only the first five entries are checked; more assets may follow them.
		assertEquals(Arrays.asList("emotion1.png", "emotion2.png", "emotion3.png", "emotion4.png", "emotion5.png"),
				activity.myImageAdapter.itemList.subList(0, 5));
		// The banner must be the first child of the adView layout.
		assertTrue(((LinearLayout) activity.findViewById(R.id.adView)).getChildAt(0) instanceof AdView);
		assertEquals(GRID_HINT, hint(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gridView).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.fullview).getVisibility());
	}

	@Test
	public void thumbnailIsASquareCellWithThePictureScaledToItsWidth() {
		MainActivity activity = start();
		// For a width of 330 this gives a cell of 100.
		int cell = activity.Measuredwidth / 3 - 10;

		// emotion2.png is 400 x 260
		ImageView thumbnail = (ImageView) activity.myImageAdapter.getView(1, null, null);

		assertEquals(cell, thumbnail.getLayoutParams().width);
		assertEquals(cell, thumbnail.getLayoutParams().height);
		Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
		assertEquals(cell, shown.getWidth());
		// The height is scaled by the same factor as the width: with cell 100, 400 / 100 = 4 and
		// 260 / 4 = 65, so the picture is shorter than its square cell.
		assertEquals((int) (260 / (400f / cell)), shown.getHeight());
	}

	@Test
	public void scaleToFillScalesBothAxesByTheScreenWidth() {
		MainActivity activity = start();

		// The last two arguments do not change the result; both axes use the factor Measuredwidth
		// / 160.
		Bitmap scaled = activity.scaleToFill(Bitmap.createBitmap(160, 100, Bitmap.Config.ARGB_8888), 10, 10);

		assertEquals(activity.Measuredwidth, scaled.getWidth());
		// With Measuredwidth 320, the 160 x 100 bitmap becomes 320 x 200.
		assertEquals(Math.round(100 * activity.Measuredwidth / 160f), scaled.getHeight());
	}

	@Test
	public void tapOpensThePictureFullSize() {
		MainActivity activity = start();

		tap(activity, 2);

		ImageView full = (ImageView) activity.findViewById(R.id.fullview);
		assertEquals(View.VISIBLE, full.getVisibility());
		// emotion3.png is 240 x 320
		assertEquals(240, full.getDrawable().getIntrinsicWidth());
		assertEquals(320, full.getDrawable().getIntrinsicHeight());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.share_btn).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.gridView).getVisibility());
		// CurrentPic holds the tapped position, which later swipes and the share button start
		// from.
		assertEquals(2, activity.CurrentPic);
		assertEquals(FULL_HINT, hint(activity));
	}

	@Test
	public void swipesMoveBetweenPicturesAndWrapAround() {
		MainActivity activity = start();
		int last = activity.myImageAdapter.getCount() - 1;
		tap(activity, 0);

		// A left swipe from 0 goes to 1, whose 400-pixel width identifies emotion2.png.
		swipe(activity, -150);
		assertEquals(1, activity.CurrentPic);
		assertEquals(400, ((ImageView) activity.findViewById(R.id.fullview)).getDrawable().getIntrinsicWidth());
		swipe(activity, 150);
		assertEquals(0, activity.CurrentPic);
		// A right swipe from 0 wraps to the last index, and a left swipe from the last index wraps
		// back to 0.
		swipe(activity, 150);
		assertEquals(last, activity.CurrentPic);
		swipe(activity, -150);
		assertEquals(0, activity.CurrentPic);
		// The pair ends on 0 whether or not a 100-pixel move counts as a swipe, so this holds
		// either way.
		swipe(activity, -100);
		swipe(activity, 100);
		assertEquals(0, activity.CurrentPic);
	}

	@Test
	public void backLeavesTheFullViewThenFinishes() {
		MainActivity activity = start();
		tap(activity, 0);

		// The first back only hides the full view and its share button; the second, from the grid,
		// finishes the activity.
		activity.onBackPressed();

		assertEquals(View.INVISIBLE, activity.findViewById(R.id.fullview).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.share_btn).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gridView).getVisibility());
		assertEquals(GRID_HINT, hint(activity));
		assertFalse(activity.isFinishing());

		activity.onBackPressed();

		assertTrue(activity.isFinishing());
	}

	@Test
	public void optionsMenuOnlyOnTheGrid() {
		MainActivity activity = start();
		// The popup only supplies a Menu; the boolean result shows whether the activity would show
		// its options menu.
		PopupMenu popup = new PopupMenu(activity, activity.findViewById(R.id.gridView));

		assertTrue(activity.onCreateOptionsMenu(popup.getMenu()));
		tap(activity, 0);
		assertFalse(activity.onCreateOptionsMenu(popup.getMenu()));
	}

	@Test
	public void longPressSavesACopyAndOffersTheInstalledTargets() throws Exception {
		// Two launchable packages and one share-only package: the dialog lists the launchable
		// ones, in the order asserted below rather than install order, and leaves the share-only
		// one out.
		installLaunchable("jp.naver.line.android");
		installLaunchable("com.whatsapp");
		installShareTarget("com.facebook.katana");
		MainActivity activity = start();

		longPress(activity, 1);

		File copy = savedCopy();
		// filePath must name the same file the listing finds, because the share step sends that
		// file.
		assertEquals(copy, activity.filePath);
		assertArrayEquals(asset(activity, 1), Files.readAllBytes(copy.toPath()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Share Image to", shadowOf(dialog).getTitle());
		assertArrayEquals(new CharSequence[] {"WhatsApp", "LINE"}, shadowOf(dialog).getItems());
	}

	@Test
	public void longPressWhenTheCopyCannotBeWrittenShowsAnError() throws Exception {
		MainActivity activity = start();
		// A plain file named tmp blocks creating the tmp folder, so saving fails: a toast appears
		// and no dialog opens.
		new File(Environment.getExternalStorageDirectory(), "tmp").createNewFile();

		longPress(activity, 0);

		assertEquals("Error During Image Saving", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void shareButtonSavesThePictureInTheFullView() throws Exception {
		MainActivity activity = start();
		tap(activity, 3);
		// Tapping 3 and then swiping left moves to 4, and the share button must save that picture,
		// not the tapped one.
		swipe(activity, -150);

		activity.findViewById(R.id.share_btn).performClick();

		assertArrayEquals(asset(activity, 4), Files.readAllBytes(savedCopy().toPath()));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void pickingATargetSendsTheCopyToThatApp() throws Exception {
		installLaunchable("com.whatsapp");
		// This package gets both filters, so it is listed and can also receive the send.
		installShareTarget("com.whatsapp");
		installShareTarget("com.facebook.katana");
		MainActivity activity = start();
		longPress(activity, 0);

		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		// The send is wrapped in an ACTION_CHOOSER whose EXTRA_INTENT carries the chosen package,
		// the image type and a file URI of the saved copy.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals("com.whatsapp", send.getPackage());
		assertEquals(Uri.fromFile(activity.filePath), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void pickingATargetWithNoShareActivityStartsNothing() throws Exception {
		installLaunchable("jp.naver.line.android");
		// The listed item 0 is the launchable package, which has no send filter; the share target
		// is a different package, so nothing starts.
		installShareTarget("com.whatsapp");
		MainActivity activity = start();
		longPress(activity, 0);

		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
