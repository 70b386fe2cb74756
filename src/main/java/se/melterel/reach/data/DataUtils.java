package se.melterel.reach.data;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import se.melterel.reach.R;
import se.melterel.reach.ReachContact;
import se.melterel.reach.data.model.AbstractModel;
import se.melterel.reach.data.model.CallsModel;
import se.melterel.reach.data.model.ContactsModel;
import se.melterel.reach.data.model.MessagesModel;
import se.melterel.reach.data.model.PhotoGalleryModel;
import se.melterel.reach.data.model.ReachPhoneSettingsModel;
import se.melterel.reach.data.model.StatusModel;
import android.util.Base64;

import timber.log.Timber;

public class DataUtils {
	private static final String TAG = DataUtils.class.getSimpleName();
	/**
	 * Request actions and the post actions answering them share a display name, e.g. GET_CALL_LOG
	 * and CALL_LOG_POST both show as "CALLS". The map is filled once in the static block and only
	 * read afterwards.
	 */
	private static HashMap<String, String> sActionToDisplayNameMap = new HashMap<String, String>();
	
	static {
		sActionToDisplayNameMap.put("se.melterel.reach.CONTACTS_POST", "CONTACTS");
		sActionToDisplayNameMap.put("se.melterel.reach.SMS_LOG_POST", "SMS");
		sActionToDisplayNameMap.put("se.melterel.reach.CALL_LOG_POST", "CALLS");
		sActionToDisplayNameMap.put("se.melterel.reach.STATUS_CHANGED", "STATUS");
		sActionToDisplayNameMap.put("se.melterel.reach.PING", "PING");
		sActionToDisplayNameMap.put("se.melterel.reach.PONG", "PONG");
		sActionToDisplayNameMap.put("se.melterel.reach.GET_CONTACTS_ALL", "CONTACTS");
		sActionToDisplayNameMap.put("se.melterel.reach.GET_MESSAGE_LOG", "SMS");
		sActionToDisplayNameMap.put("se.melterel.reach.GET_CALL_LOG", "CALLS");
		sActionToDisplayNameMap.put("se.melterel.reach.GET_STATUS", "STATUS");
		sActionToDisplayNameMap.put("se.melterel.reach.SHAKE_MOTION", "SHAKE");
		sActionToDisplayNameMap.put("se.melterel.reach.VIBRATE", "VIBRATE");
	}
	
	/*
	 * Based on model, returns the corresponding intent action.
	 *  If no action matches the model, returns <code>null</code>.
	 */
	public static String getActionForModel(AbstractModel model) {
		if(model instanceof ContactsModel) {
			return "se.melterel.reach.CONTACTS_POST";
		} else if(model instanceof MessagesModel) {
			return "se.melterel.reach.SMS_LOG_POST";
		} else if(model instanceof CallsModel) {
			return "se.melterel.reach.CALL_LOG_POST";
		} else if(model instanceof StatusModel) {
			return "se.melterel.reach.STATUS_CHANGED";
		} else if (model instanceof PhotoGalleryModel) {
			return "se.melterel.reach.PHOTOS_POST";
		} else if (model instanceof ReachPhoneSettingsModel) {
			return "se.melterel.reach.PHONE_SETTINGS_STATUS";
		}
		// Also reached for a null model, since instanceof is false for null.
		return null;
	}
	
	/**
	 * Checks to see if action can be mapped to response action
	 * @param action - the action to check
	 * @return response action, if action can not be mapped the input action is returned
	 */
	public static String getResponseAction(String action) {
		
		String responseAction = null;
		// action must not be null, because switching on a null String throws NullPointerException.
		// Actions with no request/response pairing, such as PING, come back unchanged.
		switch(action) { 
			case "se.melterel.reach.GET_CONTACTS_ALL":
				responseAction = "se.melterel.reach.CONTACTS_POST";
				break;
			case "se.melterel.reach.GET_MESSAGE_LOG":
				responseAction = "se.melterel.reach.SMS_LOG_POST";
				break;
			case "se.melterel.reach.GET_CALL_LOG":
				responseAction = "se.melterel.reach.CALL_LOG_POST";
				break;
			case "se.melterel.reach.GET_STATUS":
				responseAction = "se.melterel.reach.STATUS_CHANGED";
				break;
			case "se.melterel.reach.GET_PHOTOS":
				responseAction = "se.melterel.reach.PHOTOS_POST";
				break;
			default:
				responseAction = action;
		}
		
		return responseAction;
	}

	/**
	 * 
	 * @param action - the action to check
	 * @return display name for action, the action itself if it is not found
	 */
	public static String getDisplayNameForAction(String action) {
		// A null action is not a key in the map, so null comes back.
		return (sActionToDisplayNameMap.containsKey(action) ? sActionToDisplayNameMap.get(action) : action);
	}

	/**
	 * convert byte icons to base 64 strings
	 *
	 * @param accountIcons - icon data per account type
	 * @return base 64 encoded icons per account type, empty if accountIcons is null
	 */
	public static Map<String, String> getEncodedIcons(Map<String, byte[]> accountIcons) {
		Map<String, String> encodedIconsMap = new HashMap<>();
		if(accountIcons == null) {
			return encodedIconsMap;
		}

		for(Map.Entry<String,byte[]> entry : accountIcons.entrySet()) {
			encodedIconsMap.put(entry.getKey(), Base64.encodeToString(entry.getValue(), Base64.DEFAULT));
		}
		return encodedIconsMap;
	}
	
	
	/*
	 * Fetches icons from phones account manager and returns them in a Map where
	 * the keys are the account types.
	 */
	public static Map<String, byte[]> getAccountIcons(List<ReachContact> contactsIncoming, Context context) {
        Map<String, byte[]> accountIcons = new HashMap<>();
        if(contactsIncoming != null) {
			for(ReachContact contact : contactsIncoming) {
				String accountType = contact.getAccountType();
				String accountName = contact.getAccountName();
				 //check if we have the account info to get icon with
				if(!TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(accountType)) { 
					// check to limit lookups to unique account type
					if(!accountIcons.containsKey(accountType)) {					
						// Only the first contact seen with a given account type supplies the
						// account name used for the icon lookup.
						Account account = new Account(accountName, accountType);
						accountIcons.put(accountType, getIconData(account, context));
					}
				}
			}

			// drop entries without icon data
			Iterator<Map.Entry<String, byte[]> > iter = accountIcons.entrySet().iterator();
			while(iter.hasNext()) {
				Map.Entry<String, byte[]> entry = iter.next();			
				if(entry.getValue() == null) {
					iter.remove();
				}
			}	

			for(Map.Entry<String,byte[]> entry : accountIcons.entrySet()) {
				// Runs after the null-dropping pass, so getValue().length never meets a null array
				// here.
				Timber.d("[ICON] Icon available: " +entry.getKey()+" - "+entry.getValue().length);
			}		
		}

        return accountIcons;
    }

	// Quick method for returning the image data which defaults to a default icon when not available
	public static byte[] getIconData(Account account, Context context) {
		// check for icon data for account	
		Bitmap bitmapIcon = getAccountIcon(account, context);
		if(bitmapIcon == null) {
			// Bundled fallback, so an account type whose authenticator gives no drawable still
			// gets image data.
			bitmapIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.blank_account_icon);
		}
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 100 has no effect.
		bitmapIcon.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}

	/*
	* Uses the account type to lookup the account icon in the phone's account manager
	*/
	public static Bitmap getAccountIcon(Account account, Context context) {
		Bitmap bitMapIcon = null; // No icon found, thus none is returned!
		Drawable drawable = getIconForAccount(account, context);

		if (drawable instanceof BitmapDrawable) {
			bitMapIcon = ((BitmapDrawable) drawable).getBitmap();
		} else if(drawable != null) {
			// A non-bitmap drawable is drawn at its intrinsic size into an ARGB_8888 bitmap, with
			// its bounds set to the whole canvas.
			bitMapIcon = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitMapIcon);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return bitMapIcon;
	}

	public static Drawable getIconForAccount(Account account, Context context) {
		Drawable result = null;
		AccountManager accountManager = AccountManager.get(context);

		AuthenticatorDescription[] descriptions = accountManager.getAuthenticatorTypes();
		for (AuthenticatorDescription description : descriptions) {
			// Matches on account type only, so the account name plays no part. The first
			// authenticator registered for the type supplies the icon, and with no match the
			// result stays null.
			if (description.type.equals(account.type)) {
				PackageManager pm = context.getPackageManager();
				result = pm.getDrawable(description.packageName, description.iconId, null);
				break;
			}
		}

		return result;
	}

	/**
	 * Strips spaces, commas, parentheses and dashes from the number.
	 * The stripped number is only used if it consists of an optional leading '+' and digits(0-9)
	 * @param number - the number to clean
	 * @return cleaned number or number unchanged
	 */
	public static String cleanNumber(String number) {
		if(number != null) { 
			// Removes spaces, commas, '(', '-' and ')'. For example, "+46 (70) 123-45" becomes
			// "+467012345", while "070 ABC" stays as given because letters fail the pattern. Input
			// made only of removed characters yields an empty string.
			String result = number.replaceAll("[ ,(,\\-,)]","");
			if(result.matches("(\\+)?[\\d]*")) {
				number = result;
			}
		}
		return number;
	}

	public static byte[] processThumbnail(byte[] data, int thumbnailSize){
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at the stored pixel size without density scaling, so outWidth and outHeight give
		// the real image size.
		options.inScaled = false;		
		Bitmap originalPhoto = BitmapFactory.decodeByteArray(data, 0, data.length,options);
		int photoW = options.outWidth;
		int photoH = options.outHeight;		
		// Dimensions are not positive when decoding failed. data itself must not be null, since
		// data.length is read first.
		if (photoW > 0 && photoH > 0) {
			if (photoW != photoH) {
				// Centre crop to a square on the shorter side, e.g. 400x300 gives size 300, startX
				// 50, startY 0, so the later scaling does not distort.
				int size = Math.min(photoW, photoH);				
				int startX = (photoW - size) / 2;
				int startY = (photoH - size) / 2;
				originalPhoto = Bitmap.createBitmap(originalPhoto, startX, startY, size, size);
			}

			// Output is always a thumbnailSize x thumbnailSize JPEG at quality 90.
			Bitmap scaledPhoto = Bitmap.createScaledBitmap(originalPhoto, thumbnailSize, thumbnailSize, true);
			ByteArrayOutputStream scaledPhotoStream = new ByteArrayOutputStream();		
			scaledPhoto.compress(Bitmap.CompressFormat.JPEG, 90, scaledPhotoStream);				
			return scaledPhotoStream.toByteArray();
		} else {
			Timber.d("error decoding contact thumbnail");
			return null;
		}
	}

}
