/*
 * Shows one pager page with one of three kinds of content, chosen by TypeContent. Image decodes a
 * drawable resource id, and SdImage decodes a file path and picks a display from the target width
 * and height. Any other type adds the View passed to newInstance. The factory methods fill the
 * fields directly, and onSaveInstanceState writes the id, path, size and type code that onCreate
 * reads back. A fragment must therefore come from a factory or a restored state before
 * onCreateView or onSaveInstanceState use mType.
 */
package pl.alsaZa.shopcenter.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import pl.alsaZa.shopcenter.MainWindow;
import pl.alsaZa.shopcenter.R;

public class ImageFragment extends Fragment {
	private static final String KEY_CONTENT = "ImageFragment:Content";
	private static final String KEY_CONTENT_type = "ImageFragment:Content_type";
	private static final String KEY_CONTENT_url_image = "ImageFragment:UrlImage";

	private static final String KEY_CONTENT_width = "ImageFragment:width";
	private static final String KEY_CONTENT_height = "ImageFragment:height";
	private String mUrlImage;
	
	private int mHeight;
	private int mWidth;

	private View mView;

	/**
	 * The context argument is not used; this sets the same fields as the two-argument resource-id
	 * factory.
	 */
	public static ImageFragment newInstance(int content, TypeContent type, Context c) {
		ImageFragment fragment = new ImageFragment();

		fragment.mContent = content;
		fragment.mType = type;

		return fragment;
	}
	
	/**
	 * Width and height are the target area that onCreateView uses to choose between cropping and
	 * scaling.
	 */
	public static ImageFragment newInstance(String urlImage, TypeContent type, int width, int height) {
		ImageFragment fragment = new ImageFragment();

		fragment.mUrlImage = urlImage;
		fragment.mType = type;
		
		fragment.mHeight = height;
		fragment.mWidth = width;

		return fragment;
	}
	
	public static ImageFragment newInstance(int content, TypeContent type) {
		ImageFragment fragment = new ImageFragment();

		fragment.mContent = content;
		fragment.mType = type;

		return fragment;
	}

	public static ImageFragment newInstance(View content, TypeContent type) {
		ImageFragment fragment = new ImageFragment();

		fragment.mView = content;
		fragment.mType = type;

		return fragment;
	}

	/**
	 * Without a size, width and height stay 0, which sends the SdImage path in onCreateView to the
	 * scaled-bitmap branch.
	 */
	public static ImageFragment newInstance(String urlImage,
			TypeContent type) {
		ImageFragment fragment = new ImageFragment();

		fragment.mUrlImage = urlImage;
		fragment.mType = type;

		return fragment;
	}

	private int mContent;
	private TypeContent mType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// onSaveInstanceState always writes KEY_CONTENT, so its presence marks a full saved state.
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getInt(KEY_CONTENT);
			mType = TypeContent.getEnum(savedInstanceState.getInt(KEY_CONTENT_type));
			mUrlImage = savedInstanceState.getString(KEY_CONTENT_url_image);
			mWidth = savedInstanceState.getInt(KEY_CONTENT_width);
			mHeight = savedInstanceState.getInt(KEY_CONTENT_height);
		}
		
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());

		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		layout.setGravity(Gravity.CENTER);
		
		
		if (mType.equals(TypeContent.Image)) {
			ImageView image = new ImageView(getActivity());
			Bitmap bm = BitmapFactory.decodeResource(getResources(),mContent);
			image.setImageBitmap(bm);
			layout.addView(image);
		} else if (mType.equals(TypeContent.SdImage)){
			LinearLayout imageLayout = new LinearLayout(getActivity());
			
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			// Bottom gravity keeps the image at the bottom of its wrapper.
			params.gravity = Gravity.BOTTOM;
			
			Bitmap mainImage = BitmapFactory.decodeFile(mUrlImage);
			
			// A missing or undecodable file shows the discount_error drawable instead, with no
			// click listener.
			if(mainImage == null) {
				Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.discount_error);
		
				ImageView image = new ImageView(getActivity());
				image.setImageBitmap(bm);
				layout.addView(image);
			} else {
				float imageWidth = mainImage.getWidth();
				float imageHeight = mainImage.getHeight();
				
				// These are image-to-target ratios: an 800x1200 image in a 400x400 target gives 2
				// and 3 and goes to ImageViewCropBottom, while 1200x800 gives 3 and 2 and is
				// scaled. With size 0 both ratios are infinite, the comparison is false and the
				// scaled branch runs.
				float scaleX = imageWidth / mWidth;
		        float scaleY = imageHeight/ mHeight;
		        
		        if (scaleX < scaleY) {
		        	ImageViewCropBottom image = new ImageViewCropBottom(getActivity());
					image.setImageBitmap(mainImage);
					imageLayout.addView(image,params);
		        }else {
		        	ImageView image = new ImageView(getActivity());
		        	float screenWidth = getResources().getDisplayMetrics().widthPixels;
				
					int ih = mainImage.getHeight();
					int iw = mainImage.getWidth();
				
					// Scales to the screen width and keeps the aspect ratio: a 540x300 bitmap on a
					// 1080-pixel screen becomes 1080x600.
					float scaleFactor = screenWidth/iw;
				
					image.setImageBitmap(Bitmap.createScaledBitmap(mainImage, (int) (iw * scaleFactor), (int) (ih * scaleFactor), true));
					params.gravity = Gravity.BOTTOM;
				
					imageLayout.addView(image, params);
		        }
		        
		        // Taps on a file image are forwarded to MainWindow.onClickPager only when the host
		        // activity is a MainWindow.
		        layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Activity activity = getActivity();
						
						if (activity instanceof MainWindow) {
							((MainWindow) activity).onClickPager(v);
						}
					}
				});
		        
				layout.addView(imageLayout,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
			}
		} else if (mView != null) {
			// A view can have only one parent; adding it while it is still attached elsewhere
			// throws IllegalStateException. A page restored without its view stays empty.
			ViewGroup parent = (ViewGroup) this.mView.getParent();
			
			if (parent != null) {
				parent.removeView(this.mView);
			}
			
			layout.addView(mView);
		}
		return layout;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_CONTENT, mContent);
		outState.putInt(KEY_CONTENT_width, mWidth);
		outState.putInt(KEY_CONTENT_height, mHeight);
		// The type is stored as its int code and read back through TypeContent.getEnum.
		outState.putInt(KEY_CONTENT_type, mType.getValue());
		outState.putString(KEY_CONTENT_url_image, mUrlImage);
	}

	public static enum TypeContent {
		Image(0), Layout(1), SdImage(2);
		int value;

		private TypeContent(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}

		/**
		 * Maps a stored code back to its constant; -1, or any code with no constant, throws
		 * IllegalArgumentException.
		 */
		public static TypeContent getEnum(int value) {
			if (value == -1) {
				throw new IllegalArgumentException();
			}

			for (TypeContent type : TypeContent.values()) {
				if (value == type.getValue()) {
					return type;
				} 
			}

			throw new IllegalArgumentException();
		}
	}
}
