/*
 * Shows the PNG images bundled in the app's assets as a thumbnail grid. Tapping a thumbnail opens
 * a full-screen view, and horizontal swipes change the picture in that view. A long press on a
 * thumbnail, or the share button in full view, copies the chosen asset to a timestamped file under
 * external storage, stores its path in filePath and shows a dialog of installed sharing apps.
 * Picking an app calls share, which opens a chooser limited to matching activities. CurrentPic
 * holds the itemList index shared by taps, swipes, the share button and Onslide. The back key
 * returns from full view to the grid before leaving the activity.
 */
package com.pelvorio.cuteemotionchatlinewhatsapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi") public class MainActivity extends Activity {
	ImageAdapter myImageAdapter;
	/**
	 * Package substring handed to share; the dialog's click handler overwrites it, and if no label
	 * matches it keeps its previous value.
	 */
	public String ShareTarget = "com.facebook.katana";

	Context con;
	/**
	 * Set just before builder.show(), so the dialog's handler always shares the most recent copy;
	 * the dialog must not be shown before a copy succeeds.
	 */
	public File filePath = null;
	String  path;

	/**
	 * Screen size in pixels, filled in onCreate before the adapter is attached, because getView
	 * sizes each cell from Measuredwidth.
	 */
	int Measuredwidth = 0;
	int Measuredheight = 0;
	int			CurrentPic	       =	0;
	/**
	 * Touch-down coordinates, compared with the ACTION_UP position to measure how far a swipe
	 * went.
	 */
	float beginx= 0;
	float beginy= 0;
	String appName = "";
	/**
	 * Seconds since the epoch, used in the copy's file name; two shares within the same second
	 * write to the same file.
	 */
	Long tsLong;
	String ts;

	AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("YOUR_AD_UNIT_ID");

		LinearLayout layout = (LinearLayout)findViewById(R.id.adView);
		layout.addView(adView);

// Create an ad request. Check logcat output for the hashed device ID to
// get test ads on a physical device.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("YOUR_TEST_DEVICE_ID")
				.build();

// Start loading the ad in the background.
		adView.loadAd(adRequest);

		Point size	= new Point();
		WindowManager w = getWindowManager();
		// getSize exists only from HONEYCOMB_MR2 onward; older devices fall back to the deprecated
		// width and height getters.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			w.getDefaultDisplay().getSize(size);
			Measuredwidth = size.x;
			Measuredheight = size.y;
		} else {
			@SuppressWarnings("deprecation")
			Display d = w.getDefaultDisplay();
			Measuredwidth = d.getWidth();
			Measuredheight = d.getHeight();
		}

		ImageView img = (ImageView) findViewById(R.id.fullview);

		// Horizontal swipes on the full view move to the next or previous picture, wrapping around
		img.setOnTouchListener( new View.OnTouchListener()
		{
			@Override
			public	boolean onTouch(View	v,	MotionEvent	event)	{
				switch	(event.getAction()	&	MotionEvent.ACTION_MASK)	{
					case	MotionEvent.ACTION_DOWN:
						beginx = event.getX();
						beginy = event.getY();

						break;

					case	MotionEvent.ACTION_UP:
					{

						// Only a horizontal move of more than 100 px counts as a swipe. With 5
						// images, CurrentPic 4 and a leftward drag of 150 px (beginx - x = 150),
						// the index wraps to 0. Smaller moves leave the index unchanged, but
						// Onslide still reloads the picture.
						if(CurrentPic < myImageAdapter.getCount() -1 && beginx - event.getX() > 100){ CurrentPic ++;}
						else if(CurrentPic == myImageAdapter.getCount() -1 && beginx - event.getX() > 100){ CurrentPic = 0;}
						else if(CurrentPic > 0 && beginx - event.getX() < -100){CurrentPic --;}
						else if(CurrentPic == 0 && beginx - event.getX() < -100){CurrentPic = myImageAdapter.getCount()-1;}

						Onslide();
						break;
					}
					default: break;
				}
				// Returning true claims the gesture, so the listener also receives the ACTION_UP
				// that follows ACTION_DOWN.
				return true;
			}
		});

		final GridView gridview = (GridView)findViewById(R.id.gridView);
		myImageAdapter = new ImageAdapter(this);

		try {
			AssetManager am = getAssets();
			// Lists the asset root; names ending in "png" are kept in listing order, and that
			// order defines every index used here. An exception leaves only the names added so
			// far, possibly none.
			String[] files	= am.list("");
			for (String file : files) {
				if (file.endsWith("png")) {
					myImageAdapter.add(file);
				}
			}
		}
		catch	(Exception	e)	{ }

		gridview.setAdapter(myImageAdapter);


		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
									int position, long id) {
				try {
					InputStream ims = getAssets().open(myImageAdapter.itemList.get(position));
					Drawable d = Drawable.createFromStream(ims, null);
					ims.close();
					ImageView img = (ImageView) findViewById(R.id.fullview);
					GridView gd   = (GridView)	findViewById(R.id.gridView);
					ImageButton imageButton = (ImageButton) findViewById(R.id.share_btn);
					gd.setVisibility(View.INVISIBLE);

					img.setImageDrawable(d);
					img.setVisibility(View.VISIBLE);
					img.bringToFront();
					imageButton.setVisibility(View.VISIBLE);
					imageButton.bringToFront();
					TextView	hint	= (TextView) findViewById(R.id.textView);
					// Keeps later swipes and the share button working from the picture that was
					// tapped.
					CurrentPic = position;
					hint.setText("Tab Share Button to share picture");

				} catch (IOException ex) {
					return;
				}
			}
		});

		// Only apps whose launch intent resolves appear in the list. Dialog items follow the order
		// of these checks, and onClick reads shares by that same index.
		ArrayList<String> list = new ArrayList<String>();
		if(isAppInstalled("com.whatsapp")){list.add("WhatsApp");}
		if(isAppInstalled("com.google.android.apps.plus")){list.add("Google+");}
		if(isAppInstalled("com.facebook.katana")){list.add("Facebook");}
		if(isAppInstalled("jp.naver.line.android")){list.add("LINE");}

		final CharSequence[] shares = list.toArray(new CharSequence[list.size()]);

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Share Image to");
		builder.setItems(shares, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				String shareselect = shares[which].toString();

				if(shareselect =="Facebook"){
					ShareTarget = "com.facebook.katana";
				}else if(shareselect =="LINE"){
					ShareTarget = "jp.naver.line.android";
				}else if(shareselect =="WhatsApp"){
					ShareTarget = "com.whatsapp";
				}else if(shareselect =="Google+"){
					ShareTarget = "com.google.android.apps.plus";
				}

				// Shares whichever file the long press or the share button copied just before the
				// dialog opened.
				share(ShareTarget,filePath.toString());
			}

		});

		gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				boolean result = false;
				try {

					tsLong = System.currentTimeMillis()/1000;
					ts = tsLong.toString();

					// The mkdirs result is not checked; if the directory cannot be created, the
					// FileOutputStream below throws FileNotFoundException, which is caught and
					// reported with the toast.
					File wallpaperDirectory = new File(Environment.getExternalStorageDirectory().toString() +"/"+ "tmp" + "/");

					wallpaperDirectory.mkdirs();
					// Try-with-resources closes both streams even when copyFile throws partway
					// through.
					try (InputStream ims = getAssets().open(myImageAdapter.itemList.get( position));
						OutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory().toString() +"/"+ "tmp" + "/"+"share" + ts + ".png")) {

						copyFile(ims,out);
					}
					// Rebuilds the same path from ts, so it points at the file that was just
					// written.
					filePath = new File(Environment.getExternalStorageDirectory().toString() +"/"+ "tmp" + "/"+"share" + ts + ".png");
					builder.show();
					result = true;

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (!result)
					Toast.makeText(getApplicationContext(), "Error During Image Saving", Toast.LENGTH_LONG).show();
				// A successful save consumes the long press, so the tap does not open the full view too.
				return result;
			}
		});



		ImageButton imageButton = (ImageButton) findViewById(R.id.share_btn);
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean result = false;
				try {

					tsLong = System.currentTimeMillis()/1000;
					ts = tsLong.toString();

					File wallpaperDirectory = new File(Environment.getExternalStorageDirectory().toString() +"/"+ "tmp" + "/");

					wallpaperDirectory.mkdirs();
					// Uses CurrentPic instead of a grid position, so it shares the picture
					// currently shown in full view.
					try (InputStream ims = getAssets().open(myImageAdapter.itemList.get( CurrentPic));
						OutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory().toString() +"/"+ "tmp" + "/"+"share" + ts + ".png")) {

						copyFile(ims,out);
					}
					filePath = new File(Environment.getExternalStorageDirectory().toString() +"/"+ "tmp" + "/"+"share" + ts + ".png");
					builder.show();
					result = true;

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (!result)
					Toast.makeText(getApplicationContext(), "Error During Image Saving", Toast.LENGTH_LONG).show();
			}
		});

	}

	/**
	 * Treats a package as installed only when it has a launch intent, so an installed package
	 * without a launcher activity reports false.
	 */
	protected boolean isAppInstalled(String  packageName) {
		Intent mIntent = getPackageManager().getLaunchIntentForPackage(packageName);
		if (mIntent != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Loads itemList[CurrentPic] and switches to full view the same way a grid tap does. On
	 * IOException the view is left unchanged.
	 */
	public void Onslide(){
		Drawable d = null;
		try {
			InputStream ims = getAssets().open(myImageAdapter.itemList.get(CurrentPic));
			d = Drawable.createFromStream(ims, null);
			ims.close();

			ImageView img = (ImageView) findViewById(R.id.fullview);
			GridView gd   = (GridView)	findViewById(R.id.gridView);
			ImageButton imageButton = (ImageButton) findViewById(R.id.share_btn);
			gd.setVisibility(View.INVISIBLE);
			img.setImageDrawable(d);
			img.setVisibility(View.VISIBLE);
			img.bringToFront();
			imageButton.setVisibility(View.VISIBLE);
			imageButton.bringToFront();
			TextView hint = (TextView) findViewById(R.id.textView);
			hint.setText("Tab Share Button to share picture");
		} catch (IOException e) {
			return;
		}
	}

	/**
	 * While the full view is visible, Back restores the grid and hint instead of closing the
	 * activity.
	 */
	public void onBackPressed()	{
		ImageView img = (ImageView) findViewById(R.id.fullview);
		GridView gd   = (GridView)	findViewById(R.id.gridView);
		ImageButton imageButton = (ImageButton) findViewById(R.id.share_btn);

		if (img.getVisibility() == View.VISIBLE){
			img.setVisibility(View.INVISIBLE);
			imageButton.setVisibility(View.INVISIBLE);
			gd.setVisibility(View.VISIBLE);
			gd.bringToFront();
			TextView	hint	= (TextView) findViewById(R.id.textView);
			hint.setVisibility(View.VISIBLE);
			hint.setText("Tab on Image for large view or hold tab to share");
		}
		else	{
			super.onBackPressed();
		}
	}

	/**
	 * Returning false while the full view is visible means no options menu is shown there.
	 */
	@Override
	public	boolean	onCreateOptionsMenu(Menu	menu)  {

		ImageView img = (ImageView) findViewById(R.id.fullview);
		if (img.getVisibility() == View.VISIBLE){
			return false;
		}else{
			// Inflate the	menu; this adds items to the action bar	if it is present.
			getMenuInflater().inflate(R.menu.main,	menu);
			return true;
		}

	}

	/**
	 * Holds the asset file names. getItem and getItemId return null and 0, so every caller reads
	 * itemList by position directly.
	 */
	public class ImageAdapter extends BaseAdapter {

		private Context mContext;
		ArrayList<String>	itemList	=	new	ArrayList<String>();
		public ImageAdapter(Context c) {
			mContext = c;
		}
		void	add(String	path)	{
			itemList.add(path);
		}
		public int getCount() {
			return itemList.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {

				imageView = new ImageView(mContext);
				// Each cell is a square whose side is one third of the screen width minus 10; on a
				// 1080 px wide screen that is 350 px.
				imageView.setLayoutParams(new AbsListView.LayoutParams(Measuredwidth/3-10, Measuredwidth/3-10));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(5, 5, 5, 5);
			} else {
				imageView = (ImageView) convertView;
			}
			try {
				// Scale the thumbnail to the cell width, keeping the aspect ratio
				InputStream ims = getAssets().open(itemList.get(position));
				Drawable d = BitmapDrawable.createFromStream(ims, null);
				ims.close();
				Bitmap bm = ((BitmapDrawable) d).getBitmap();
				// Measuredwidth/3 is integer division done before the conversion to float. For
				// example, iw = 350, and a 700x500 bitmap gives Scale 2.0 and ih 250, producing a
				// 350x250 thumbnail.
				float iw = Measuredwidth/3-10;
				float Scale = bm.getWidth()/iw ;
				float ih = bm.getHeight() / Scale;
				Bitmap newbm = Bitmap.createScaledBitmap(bm, (int)iw, (int)ih, false);

				imageView.setImageBitmap(newbm);
			} catch (Exception e) {
			}

			return imageView;
		}

	}

	public Bitmap scaleToFill(Bitmap b, int width, int height) {

		// The factor comes from Measuredwidth, so the result is exactly as wide as the screen with
		// its height scaled proportionally; a 540 px wide bitmap on a 1080 px screen is doubled.
		float scale = (float) Measuredwidth / b.getWidth();

		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);

		Bitmap scaledBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
				b.getHeight(), matrix, true);
		return scaledBitmap;
	}

	/**
	 * Copies in 1 KB chunks until read returns -1. It closes neither stream; the caller owns both.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while((read = in.read(buffer)) != -1){
			out.write(buffer, 0, read);
		}
	}



	/**
	 * Queries every activity that accepts an image ACTION_SEND and keeps those whose lowercased
	 * package or class name contains nameApp. The first match becomes the chooser's main intent,
	 * and the rest are added as initial intents. If nothing matches, remove(0) throws, the catch
	 * logs the exception and no chooser opens.
	 */
	void share(String nameApp, String imagePath){
		try{

			List<Intent> targetedShareIntents = new ArrayList<Intent>();
			Intent share = new Intent(android.content.Intent.ACTION_SEND);
			share.setType("image/*");
			List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
			if (!resInfo.isEmpty()){
				for (ResolveInfo info : resInfo) {
					Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
					targetedShare.setType("image/*");
					if (	info.activityInfo.packageName.toLowerCase().contains(nameApp) ||
							info.activityInfo.name.toLowerCase().contains(nameApp) ) {
						targetedShare.putExtra(Intent.EXTRA_SUBJECT, "Sample Photo");
						targetedShare.putExtra(Intent.EXTRA_TEXT, "This photo is created by App Name");
						targetedShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
						targetedShare.setPackage(info.activityInfo.packageName);
						targetedShareIntents.add(targetedShare);
					}
				}
				Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
				startActivity(chooserIntent);
			}
		}catch(Exception e){
			Log.v("VM","Exception while sending image on" + nameApp + " " +  e.getMessage());
		}
	}
}
