/*
 * Runnable that shows the status dialog with the given message when uploadSuffix is 0 and
 * otherwise refreshes the fragment's data; any exception is ignored.
 */
package app.kast.ui;

class SendMessageTask implements Runnable{
    final KastActionHandler owner;
    final String message;
    SendMessageTask(KastActionHandler owner, final String message){
        this.owner = owner;
        this.message = message;
    }
    @Override
    public void run() {
        try{
            if(owner.owner.uploadSuffix==0) {
                owner.owner.showStatusDialog(message);
            }
            else{
                owner.owner.refreshData();
            }
        }catch(Exception e){}
    }
}
