/*
 * When a form download completes, shows the form only if its id equals the fragment's formId, so
 * downloads of other forms are ignored. The form is read back through MessageSender using formId
 * and serverChannelId.
 */
package app.kast.ui;

import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.utils.FormDownloader;

/** Handles completion of a form download. */
class FormSubmitCallback implements FormDownloader.FormDownloadListener {
	final FormListFragment host;
    FormSubmitCallback(FormListFragment h) { this.host = h; }

    @Override public void onFormDownloaded(long formId) {
          	  if(host.formId == formId) {
          		  MessageSender logisticsDB = new MessageSender(host.context);		
     				host.showForm(logisticsDB.getForm(formId, host.serverChannelId));
          	  }
     	  
       }
}
