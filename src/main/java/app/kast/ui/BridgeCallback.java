/*
 * Receives callbacks from the hosted page's JsBridge and turns them into actions on the owning
 * FormListFragment. Lookups for forms, kasts and channels go through a new MessageSender built on
 * AppContext.instance and end either in a host method or in a toast. Many other callbacks post a
 * Runnable to host.handler, so that work runs on the handler's thread rather than in the bridge
 * call. Several callbacks first write host fields (placeholder, submitKey, submitTarget,
 * isSubmitting, media and scan fields) before they post or check a permission. Most posts are
 * skipped when host.handler is null, but submitFormWithKey and submitFormData post without that
 * check.
 */
package app.kast.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import app.feed.FormAsset;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.ProfileActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.utils.JsBridge;
import com.lanlatro.ufaconnect.utils.ProfileDataProvider;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;

/** Bridges page events from the hosted page to the fragment. */
class BridgeCallback implements JsBridge.JsBridgeListener {
	final FormListFragment host;
    BridgeCallback(FormListFragment h) { this.host = h; }

    @Override public void onPageLoaded() {
    	  // A page load that arrives while the handler is still null is dropped, so no reload
    	  // runs.
    	  if (host.handler != null) host.handler.post(new ReloadRunnable(this));
    }

    @Override public void onDataLoaded() { }

    /**
     * Three checks run in order: subscribed, allowed to submit, form exists. Each failure shows
     * its own toast and stops.
     */
    @Override public void openForm(final String channelHandle, final String formId) {
			MessageSender logisticsDB = new MessageSender(AppContext.instance);
			//First, lets check if the channel subscribed
			long channelKey = logisticsDB.getChannelKey(channelHandle);
			long channelId = logisticsDB.getChannelId(channelKey);
			// The key found for formId is passed as the first argument of getForm, and the channel
			// id is passed second.
			long serverChannelId = logisticsDB.getFormKey(formId);
			if(logisticsDB.isChannelSubscribed(channelId)) {
				if(logisticsDB.canSubmitForms(channelId)) {
					//Check if the form exist if yes, open it
					FormAsset fo = logisticsDB.getForm(serverChannelId, channelId);
					if(fo != null) {
						host.showForm(fo);
					} else {
						AppContext.instance.coreManager.showToast(host.getString(R.string.form_not_found), Toast.LENGTH_SHORT);
					}
				} else {
					AppContext.instance.coreManager.showToast(host.getString(R.string.form_cannot_submit), Toast.LENGTH_SHORT);
				}
			} else {
				AppContext.instance.coreManager.showToast(host.getString(R.string.channel_not_subscribed), Toast.LENGTH_SHORT);
			}
		}

    @Override public void openKast(long kastId) {
			MessageSender logisticsDB = new MessageSender(AppContext.instance);
			long serverID = logisticsDB.getServerKastId(kastId);
			// A server id of 0 means the kast is not known, so the user gets a toast.
			if(serverID != 0) {
				host.openKast(serverID);
			} else {
				AppContext.instance.coreManager.showToast(host.getString(R.string.no_kast_found), Toast.LENGTH_SHORT);
    		}
    }

    @Override public void openChannel(String channelHandle) {
    		MessageSender logisticsDB = new MessageSender(AppContext.instance);
			//First, lets check if the channel subscribed
			long channelKey = logisticsDB.getChannelKey(channelHandle);
			long channelId = logisticsDB.getChannelId(channelKey);
			String channalName = logisticsDB.getChannelName(channelId);
			// Only channelKey decides the branch. The id and name are looked up even when the key
			// is 0.
			if(channelKey != 0) {
				host.openChannel(channelKey,channelId,channalName);
			} else {
				AppContext.instance.coreManager.showToast(host.getString(R.string.channel_not_subscribed), Toast.LENGTH_SHORT);
    		}
    }

    @Override public void updateSubmitStatus(String lbId, int status) {
         	new MessageSender(AppContext.instance).updateSubmitStatus(lbId, status);
        }

		/**
		 * The title is only stored in formName. Nothing on screen changes here.
		 */
		@Override public void setTitle(final String title) {
				//Set the title of the page
				host.formName = title;
			}

    @Override public void checkConnectivity(String txt) {
	    	// The page supplies the toast text, and it is shown only when there is no network.
	    	if (!AppContext.instance.coreManager.isNetworkConnected()) {
	             AppContext.instance.coreManager.showToast(txt, Toast.LENGTH_SHORT);
	         }
     }

    @Override public void closeForm() {
        	// This finishes the whole activity, so the fragment must still be attached for
        	// getActivity() to return it.
        	host.getActivity().finish();
        }

    @Override public void addToBag(String itemCode, String itemDesc, String qty, String itemPrice, String currency) {
    		// Empty strings fall back to 0. For example, a qty of "3" and an itemPrice of "2.5"
    		// give a count of 3.0, and BigDecimal gives a totalPrice of "7.5". An empty price
    		// leaves totalPrice at "0". Text that is not a number throws NumberFormatException.
    		String totalPrice = "0";
    		double count = qty.isEmpty() ? 0 : Double.parseDouble(qty);
    		if(!itemPrice.isEmpty())
    			totalPrice = String.valueOf(BigDecimal.valueOf(Double.parseDouble(itemPrice)).multiply(BigDecimal.valueOf(count)).doubleValue());
    		Bundle bagBundle = new Bundle();
    		bagBundle.putString("amount", totalPrice);
    		bagBundle.putString("currency", currency);
			// The bag row is written first with the total. A returned id of 0 is reported as a
			// currency clash and no item is added.
			long shoppingId = new MessageSender(AppContext.instance).addShoppingBag(bagBundle);
			
			if(shoppingId != 0) {
				Bundle itemBundle = new Bundle();
	    		itemBundle.putLong("shoppingbagid", shoppingId);
	    		itemBundle.putString("itemcode", itemCode);
	    		itemBundle.putString("itemdesc", itemDesc);
				// The quantity is truncated for the item row. For example, "2.7" is stored as 2,
				// while the total above used 2.7.
				itemBundle.putInt("quantity", (int) count);
				// The item row stores the unit price string, while the bag row stores the total.
				itemBundle.putString("amount", itemPrice);
				itemBundle.putString("currency", currency);
				new MessageSender(AppContext.instance).addShoppingBagItem(itemBundle);
				AppContext.instance.coreManager.showToast("Added to Cart", Toast.LENGTH_SHORT);
			} else {
				AppContext.instance.coreManager.showToast("Cannot add Different Currency", Toast.LENGTH_SHORT);
			}
    	}

    @Override public void submitFormWithKey(String key, String formId) {
    		// placeholder holds this formId, and KastSubmitCallback.onResponse later uses it to
    		// mark the submission as submitted.
    		host.placeholder = formId;
        host.handler.post(new RefreshItemTask(this, key));
    	}

    @Override public void openProfile() {
        	Intent i = new Intent(host.getActivity(), ProfileActivity.class);
      		i.putExtra("FROM", ProfileActivity.ProfileSection.Settings.toString());
      		host.startActivity(i);
        }

    @Override public void getUserProfile(String key, String type) {
    			String jsonStr = "";
    			try {
    				ProfileDataProvider provider = new ProfileDataProvider(AppContext.instance);
	           		// URLEncoder writes spaces as '+', and the replace turns them into %20. UTF-8
	           		// is always available, so the catch leaves jsonStr as "" only in theory, and
	           		// that empty string is still posted.
	           		jsonStr = URLEncoder.encode(provider.buildProfileXml(),"UTF-8").replace("+", "%20");
	           	} catch(UnsupportedEncodingException ex) {
	           	} 
	           	if (host.handler != null) host.handler.post(new SendRunnable(this, jsonStr, key, type));
    		}

    @Override public void showToast2(String text) {
    			AppContext.instance.coreManager.showToast(text, Toast.LENGTH_LONG);
    		}

    @Override public void openGateway2(String title, String gatewayid, String type, String message) {
				}

    @Override public void scanCode(String btn, String txt) {
        		// The labels and cameraPending are stored before the permission check, so they are
        		// set even when check 105 fails and the scanner does not open here.
        		host.statusText = btn;
      		  	host.errorText = txt;
      		  	host.cameraPending = true;
				if (host.checkPermission(105)) host.openScanner();
        	}

    @Override public void pickMedia(int number, String code) {
    		  	host.mediaTag = code;
       		  	host.mediaIndex = number;
				// This path passes 0 as the limit. pickMediaWithLimit also stores its limit in
				// mediaStartY.
				if (host.checkPermission(103)) host.handlePhotoChoice(number, 0);
       
        	}

    @Override public void pickMediaWithLimit(int number, String code, int limit) {
    		  	host.mediaTag = code;
       		  	host.mediaIndex = number;
       		  	host.mediaStartY = limit;
				if (host.checkPermission(103)) host.handlePhotoChoice(number, limit);
        	}

    @Override public void onMediaClick(int position, String tag) {

    	}

    @Override public void submitForm() {
       	 if (host.handler != null) host.handler.post(new RefreshRunnable2(this));
        }

    @Override public void hideSubmitButton(Boolean b) {
       	 if (host.handler != null) host.handler.post(new SubmitVisibilityRunnable(this, b));
        }
    
    
    @Override public void requireLocation() {
    	// This clears isSubmitting, while getLatLongJson sets it to true together with submitKey
    	// and submitTarget.
    	host.isSubmitting = false;
		 if (host.handler != null) host.handler.post(new KeyCheckRunnable(this));
    }

    @Override public void setLocalKeyValue(String key, String value) {
    	if (host.handler != null) host.handler.post(new ForwardTask(this, key, value));
    }

    @Override public void getLocalKeyValue(String key, String fe, String projectId, String abc) {
    	if (host.handler != null) host.handler.post(new OpenLinkTask(this, projectId,key, fe, abc));
	
    }

    @Override public void deleteLocalKeyValue(String key) {
    	// The posted HandlerMessageRunnable calls host.clearSavedState with this key.
    	if (host.handler != null) host.handler.post(new HandlerMessageRunnable(this, key));
    }

    @Override public void getLatLongJson(String key, String type) {
    	host.isSubmitting = true;
		host.submitKey = key;
		host.submitTarget = type;
		 if (host.handler != null) host.handler.post(new HomeRefreshTask(this));
    }

    @Override public void getSubmissionStatus(String key, String type) {
    	if (host.handler != null) host.handler.post(new SettingsUpdateTask(this,key,type));
    }

    @Override public void saveDraft(String msg) {
        // Unlike most callbacks, saving a draft runs right away in the bridge call, without the
        // handler.
        host.submitBundle(host.buildMessageBundle(msg));
    }

    @Override public void getS3PresignedUrl(String title, String gatewayId, String type, String message) {
    	if (host.handler != null) host.handler.post(new ShareLinkTask(this, title, gatewayId, type, message));
    }

    @Override public void getUserProfileData(String key, String type, int number) {
    	String jsonStr = "";
		try {
			ProfileDataProvider provider = new ProfileDataProvider(AppContext.instance);
       		jsonStr = URLEncoder.encode(provider.getProfileField(number),"UTF-8").replace("+", "%20");
       	} catch(UnsupportedEncodingException ex) {
       	} 
       	if (host.handler != null) host.handler.post(new SendRunnable2(this, jsonStr, key, type));
    }

    @Override public void submitFormData(String url) {
    	// placeholder is cleared here, whereas submitFormWithKey sets it to a form id.
    	host.placeholder = "";
    	host.handler.post(new LoadRunnable(this, url));
    }
}
