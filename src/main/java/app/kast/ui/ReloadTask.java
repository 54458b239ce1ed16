/*
 * Runnable for the handler's fragment: with uploadSuffix 0 it shows the status dialog with an
 * empty message, otherwise it refreshes the fragment's data. The encoding exception is printed and
 * any other exception is ignored.
 */
package app.kast.ui;

import java.io.UnsupportedEncodingException;

class ReloadTask implements Runnable {
    final KastActionHandler owner;
    ReloadTask(KastActionHandler owner){
        this.owner = owner;
    }
    @Override
    public void run() {
        try{
            if(owner.owner.uploadSuffix==0) {
                try {
                    owner.owner.showStatusDialog("");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            else{
                owner.owner.refreshData();
            }
        }catch(Exception e){}
    }
}
