/*
 * Lists one channel's or chat thread's media of a single GalleryType, with multi-selection,
 * sharing and deletion. newInstance stores the type and ids as arguments. onCreate reads them and
 * registers a delete broadcast receiver. onCreateView picks the empty-state text, the background
 * and a media-type filter string, then setupList loads the items through MessageSender into a
 * GalleryAdapter. Selection state lives in the adapter and in the static
 * ThumbMediaPlayer.selectionMode flag, which the menu, the home button and the back receiver all
 * read. Each selection callback rebuilds the options menu, so delete and share appear only when
 * they fit.
 */
package app.kast.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.joanzapata.iconify.widget.IconTextView;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppDatabase;
import com.lanlatro.ufaconnect.views.ThumbMediaPlayer;

import app.feed.MediaItem2;
import app.ui.adapter.GalleryAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaGalleryFragment extends Fragment implements GalleryAdapter.SelectionListener {
    /**
     * Set only from the "FragmentType" argument. onCreateView switches on it, so the fragment must
     * be created through newInstance or with that argument.
     */
    private GalleryType fragmentType;
    /**
     * Both ids default to -1 when absent. channelId -1 with a real chatThreadId selects chat
     * media; any other combination lists the channel.
     */
    long channelId;
    long chatThreadId;
    View rootView;
    RecyclerView galleryList;
    /**
     * Comma-separated media type codes set in onCreateView, e.g. "4,7,8,9" for documents. Channels
     * matches no case there, so its filter stays empty.
     */
    String filter = "";
    IconTextView emptyView;
    GalleryAdapter adapter;

    /**
     * Registered in onCreate for "LK.MEDIA.DELETE" and unregistered in onDestroy, so it lives as
     * long as the fragment rather than following visibility.
     */
    BroadcastReceiver deleteReceiver = new ListRefreshReceiver(this);

    public MediaGalleryFragment() {
        // Required empty public constructor
    }

    /**
     * Confirmation before deleting; what each button does lives in the listeners, which get this
     * fragment.
     */
    void showDeleteDialog(){
        AlertDialog.Builder confirmDlgBuilder = new AlertDialog.Builder(getContext(), R.style.MyAlertDialogStyle);
        confirmDlgBuilder.setTitle("Delete Media");
        confirmDlgBuilder.setMessage("Are you sure you want to delete ?");
        confirmDlgBuilder.setPositiveButton(getString(R.string.delete), new ReloadClickListener(this));
        confirmDlgBuilder.setNegativeButton(getString(R.string.cancel), new CancelClickListener(this));
        confirmDlgBuilder.create().show();
    }

    /**
     * Builds the list once per view: image and video galleries use a two-column staggered grid,
     * all other types a single vertical list. This needs rootView, emptyView and filter, which
     * onCreateView sets first.
     */
    void setupList(){
        galleryList = (RecyclerView)rootView.findViewById(R.id.galleryList);
        emptyView.setVisibility(View.GONE);
        galleryList.setHasFixedSize(true);

        switch (fragmentType){
            case Videos:
            case Images:
                StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
                galleryList.setLayoutManager(mLayoutManager);
                break;
            default:
                LinearLayoutManager mLayoutManager2 = new LinearLayoutManager(getContext());
                galleryList.setLayoutManager(mLayoutManager2);
                break;
        }
        AppDatabase sender = new MessageSender(AppContext.instance);
        ArrayList<MediaItem2> medList = null;
        // Example: channelId -1 with chatThreadId 5 reads chat media for thread 5, while channelId
        // 3 reads channel 3's list whatever the thread id.
        if(channelId==-1&&chatThreadId!=-1){
            medList = sender.getChatMediaItems(channelId,chatThreadId,filter);
        }
        else {
            medList = sender.getKastList(channelId,filter);
        }

        adapter = new GalleryAdapter(getContext(),medList,this);
        galleryList.setAdapter(adapter);
        // With no items, the list is hidden, the empty text is shown and the background is set to
        // black, even for types that started with white.
        if(adapter.getItemCount()==0){
            rootView.setBackgroundResource(R.color.black);
            galleryList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }else{
            galleryList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads the same query as setupList into the existing adapter. The selected items are read
     * before the reload and handed to processMediaDownloads.
     */
    void refreshList(){
        AppDatabase sender = new MessageSender(AppContext.instance);
        MediaItem2[] selectedItems = adapter.getSelectedItems();
        if(selectedItems!=null)
            sender.processMediaDownloads(selectedItems);
        ArrayList<MediaItem2> medList = null;
        if(channelId==-1&&chatThreadId!=-1){
            medList = sender.getChatMediaItems(channelId,chatThreadId,filter);
        }
        else {
            medList = sender.getKastList(channelId,filter);
        }
        adapter.setItems(medList);

        if(adapter.getItemCount()==0){
            rootView.setBackgroundResource(R.color.black);
            galleryList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }else{
            galleryList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        // The flag is static, so ending selection mode here also affects the back receiver and the
        // menu of this and any other user of ThumbMediaPlayer.
        ThumbMediaPlayer.selectionMode=false;
    }

    /**
     * Set from the single selected item's shareable flag in onItemSelected, and read only when
     * exactly one item is selected.
     */
    boolean shareEnabled = false;

    /**
     * Shares the first selected item, and needs at least one selection. The item must have
     * downloadState 2 and a non-empty filePath; otherwise a toast is shown instead.
     */
    public void shareSelected(){
        MediaItem2 item = adapter.getSelectedItems()[0];
        if(item.downloadState==2) {
            if(!item.filePath.isEmpty()){
                File file = new File(item.filePath);
                Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                intentShareFile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A FileProvider content uri under the app's fileprovider authority lets receiving
                // apps read the file through granted uri access.
                Uri uri = FileProvider.getUriForFile(getContext(), "com.lanlatro.ufaconnect.fileprovider", file);
                if(item.mediaType==3)
                    intentShareFile.setDataAndType(uri,"audio/*");
                else {
                    MimeTypeMap myMime = MimeTypeMap.getSingleton();
                    intentShareFile.setDataAndType(uri, myMime.getMimeTypeFromExtension(item.filePath.substring(item.filePath.lastIndexOf(".") + 1, item.filePath.length())));
                }
                intentShareFile.putExtra(Intent.EXTRA_STREAM, uri);
                intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Besides the intent flag, read access is granted directly to each package that
                // resolves the share intent.
                List<ResolveInfo> resInfoList = getContext().getPackageManager().queryIntentActivities(intentShareFile, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    getContext().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                startActivity(Intent.createChooser(intentShareFile, "Share using"));
            }
            else {
                AppContext.instance.coreManager.showToast(getString(R.string.toast_kastsharemednodown), Toast.LENGTH_LONG);
            }
        }else{
            AppContext.instance.coreManager.showToast(getString(R.string.toast_kastsharenomed), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // valueOf throws if the string is not a constant name; newInstance stores toString,
            // which for this enum is the name.
            fragmentType = GalleryType.valueOf(getArguments().getString("FragmentType"));
            channelId = getArguments().getLong("ChannelId",-1);
            chatThreadId = getArguments().getLong("Chat_Thread_Id",-1);
        }
        // Without setHasOptionsMenu the menu callbacks are not called, and the delete and share
        // actions would never appear.
        setHasOptionsMenu(true);
        /**
         * Register Media Delete Receiver
         */
        LocalBroadcastManager.getInstance(AppContext.instance).registerReceiver(deleteReceiver,new IntentFilter("LK.MEDIA.DELETE"));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_gallery_fragment,menu);
        // Delete shows only in selection mode with at least one item selected. adapter is used
        // here without a check, so this relies on onCreateView having built it.
        if(ThumbMediaPlayer.selectionMode&&adapter.getSelectedCount()>0)
            menu.findItem(R.id.action_delete).setVisible(true);
        else
            menu.findItem(R.id.action_delete).setVisible(false);
        // Share shows only for exactly one selected item that onItemSelected marked shareable.
        if(adapter!=null&&adapter.getSelectedCount()==1
                &&shareEnabled)
            menu.findItem(R.id.action_share).setVisible(true);
        else
            menu.findItem(R.id.action_share).setVisible(false);
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gallery, container, false);
        emptyView = (IconTextView)rootView.findViewById(R.id.emptyView);
        // Each type sets the empty text and background (black for images and videos, white for
        // documents and audio) and the filter codes the queries use.
        switch (fragmentType){
            case Videos:
                emptyView.setText(R.string.no_content_video);
                emptyView.setTextColor(getResources().getColor(R.color.gray));
                rootView.setBackgroundResource(R.color.black);
                filter="2";
                break;
            case Images:
                emptyView.setText(R.string.no_content_image);
                emptyView.setTextColor(getResources().getColor(R.color.gray));
                rootView.setBackgroundResource(R.color.black);
                filter="1";
                break;
            case DOCs:
                emptyView.setText(R.string.no_content_files);
                emptyView.setTextColor(getResources().getColor(R.color.gray));
                rootView.setBackgroundResource(R.color.white);
                filter="4,7,8,9";
                break;
            case Audios:
                emptyView.setText(R.string.no_content_audio);
                emptyView.setTextColor(getResources().getColor(R.color.gray));
                rootView.setBackgroundResource(R.color.white);
                filter = "3";
                break;
        }

        // Must come after the switch, since the queries read filter.
        setupList();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(AppContext.instance).unregisterReceiver(deleteReceiver);
        // backReceiver is also unregistered here, in case the fragment is destroyed while its page
        // is still visible.
        LocalBroadcastManager.getInstance(AppContext.instance).unregisterReceiver(backReceiver);
        // Releases the shared ThumbMediaPlayer with the fragment.
        ThumbMediaPlayer.releasePlayer();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // In selection mode, home only clears the selection and consumes the event. Otherwise
            // it goes back and falls through to super.
            case android.R.id.home:
                if(ThumbMediaPlayer.selectionMode){
                    clearAdapter();
                    getActivity().supportInvalidateOptionsMenu();
                    return true;
                }
                else if(getActivity()!=null){
                    getActivity().onBackPressed();
                }
                break;
            case R.id.action_share:
                shareSelected();
                // The menu is rebuilt after share and after opening the delete dialog, so the
                // action visibility is checked again.
                getActivity().supportInvalidateOptionsMenu();
                break;
            case R.id.action_delete:
                showDeleteDialog();
                getActivity().supportInvalidateOptionsMenu();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The back receiver is registered only while this page is visible, so only the visible
        // gallery reacts to the back broadcast. Hiding the page also drops its selection. The
        // action is the config_appcode string plus ".GALLERY.onBack".
        if(!isVisibleToUser){
            LocalBroadcastManager.getInstance(AppContext.instance).unregisterReceiver(backReceiver);
            clearAdapter();
        }else {
            LocalBroadcastManager.getInstance(AppContext.instance).registerReceiver(backReceiver, new IntentFilter(AppContext.instance.getString(R.string.config_appcode)+".GALLERY.onBack"));
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Pass channelId -1 with a thread id to show that chat thread's media.
     */
    public static MediaGalleryFragment newInstance(GalleryType fragmentType,long channelId,long chatThreadId) {
        MediaGalleryFragment fragment = new MediaGalleryFragment();
        Bundle args = new Bundle();
        args.putString("FragmentType",fragmentType.toString());
        args.putLong("ChannelId",channelId);
        args.putLong("Chat_Thread_Id",chatThreadId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Constants are stored in arguments by name and read back with valueOf, so renaming one breaks
     * existing arguments.
     */
    public enum GalleryType{
        Images,
        Videos,
        Audios,
        DOCs,
        Channels
    }

    BroadcastReceiver backReceiver = new MediaBackReceiver(this);

    /**
     * Does nothing before setupList has built the adapter, e.g. when a visibility change comes
     * first.
     */
    void clearAdapter(){
        if(adapter!=null)
            adapter.clearSelection();
    }
    @Override
    public void onPositionSelected(int selectionCount) {
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onItemSelected(MediaItem2 item) {
        if(adapter.getSelectedCount()==1)
            shareEnabled = adapter.getSelectedItems()[0].shareable;
    }
}
