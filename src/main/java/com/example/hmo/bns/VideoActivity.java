/*
 * Plays the video attached to one news item and shows the news item's comments beneath it.
 * onCreate builds the ExoPlayer, the YouTube view and the WebView, then starts loadingNewsTask,
 * which fetches the details in the background. The task's onPostExecute fills the texts, the like
 * state, the follow buttons, the share and source listeners and the comment adapter, and calls
 * setNewsInitialData, whose setvideodata picks which of the three players to show. Comments are
 * rebuilt through loadMoreOrAllComments, which resets the shared offset and the loaded list before
 * getCommentsToN walks news.getComments() on the UI thread. Fields such as news, currentUser,
 * loadedComments, commentAdapter, commentOffset and the pinged ids are inherited and shared by all
 * these steps.
 */
package com.example.hmo.bns;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.OptIn;
import androidx.core.view.ViewCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.SimpleExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.example.hmo.bns.adapters.CommentAdapter;
import com.example.hmo.bns.adapters.ShareIconsAdapter;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.Comment;
import com.example.hmo.bns.models.Learner;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.Setting;
import com.example.hmo.bns.models.Topic;
import com.example.hmo.bns.pops.alertContent;
import com.example.hmo.bns.tools.FirebaseValues;
import com.example.hmo.bns.tools.MyWebViewClient;
import com.example.hmo.bns.tools.TimeUtils;
import com.example.hmo.bns.tools.Tools;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoActivity extends NewsVideoActivity {

    /**
     * Toggles the ExoPlayer between playing and paused, and its label follows is_playing through
     * buttonTextHundler.
     */
    private Button play;
    private PlayerView playerView;
    private YouTubePlayerView youTubePlayerView;
    /**
     * Built in onCreate and released in onDestroy. A media item is set on it for every URL, but it
     * only starts for direct video files or after the play button is pressed.
     */
    private SimpleExoPlayer player;
    private MediaItem mediaSource;

    private WebView webViewContentDetailsTxt;
    private ImageButton btnsmallcomment;

    /**
     * Filled by setvideodata only for YouTube URLs and read when the YouTube player becomes ready
     * or ends. It becomes null if getVideoIdFromYoutubeUrl finds no match.
     */
    String videoId = "";

    /**
     * Starts true, so a direct video file plays as soon as it is prepared. The first press of the
     * button flips it to false and pauses.
     */
    private  Boolean is_playing=true;


    /**
     * Called after every toggle of the play button. The label names the next action, so while
     * playing the button reads STOP.
     */
    private void buttonTextHundler(){
        if(is_playing){
            play.setText("STOP");
        }else{
            play.setText("PLAY");
        }
    }

    /**
     * Attaches a reply to every comment whose id equals the reply's subcomment id. If the reply's
     * author email matches the current user, the parent is also added to myReplyComments. A null
     * currentUser or reply user throws, and the catch still attaches the reply, so the reply is
     * never lost.
     */
    private void addSubcommentCounter(Comment comment){

        for(Comment c:this.news.getComments()){
            // A linear scan over all comments for each reply, so loading k replies costs k passes
            // over the full list.
            if(c.getId()==comment.getSubcomment()){

                //CHECK IF COMMENT BELONG TO USER
                try{
                    if(currentUser.getEmail().equals(comment.getUser().getEmail())){
                        c.addSubcomment(comment);
                        myReplyComments.add(c);
                    }else{
                        c.addSubcomment(comment);
                    }
                }catch (Exception e){
                    c.addSubcomment(comment);
                }

                try{
                    // When the pinged id names this reply, the ids shift to point at the parent.
                    // For example, if pinged 42 is a reply to 7, then pingedSubCommentId becomes
                    // 42, pingedCommentId becomes 7 and selectedComment becomes comment 7.
                    if(pingedCommentId==comment.getId()){
                        pingedSubCommentId = pingedCommentId;
                        pingedCommentId = c.getId();
                        selectedComment = c;
                    }
                }catch (Exception e){

                }

            }
        }

    }


    /** A comment I posted under the nickname "anonymous" shows no name. */
    private void injectAnonymous(Comment comment) {
        if (isItMyComment(currentUser, comment) && "anonymous".equals(addComment.getNickname()))
            comment.getUser().setName(getString(R.string.anonymous));
    }

    /*LOAD COMMENTS*/
    private void getCommentsToN(final int n){
        // Shows the spinner, then examines up to n entries of news.getComments() from
        // commentOffset and sorts each into loadedComments by its digx value. Entries marked "0"
        // are kept only when the current user wrote them, and go to the top. Other entries are
        // appended, and replies are also linked to their parents.
        this.commentsLoadingBar.setVisibility(View.VISIBLE);
        loadingButtonsBlock.setVisibility(View.GONE);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try{
                    Boolean failed = false;
                    // The adapter counters are copied into locals, raised once per own comment
                    // posted as "anonymous" or "onlyme", and written back after the loop. Because
                    // loadMoreOrAllComments zeroes them first, they count only this pass.
                    int anon = commentAdapter.anon;
                    int dz = commentAdapter.dz;
                    int oldSize = 0;

                    // Used as the start of the inserted range. Because loadMoreOrAllComments
                    // clears the list before calling, it is normally 0.
                    oldSize = loadedComments.size();

                    // The bound is fixed before the loop: n entries from commentOffset are
                    // visited, though commentOffset changes inside the loop.
                    for(int from=commentOffset, to=commentOffset+ n;from<to;from++){

                        try{

                            // Stops at the end of the list. For example, with 3 comments, an
                            // offset of 0 and n of 10, indexes 0, 1 and 2 are visited and the loop
                            // breaks at 3.
                            if(news.getComments().size()-1<from){break;}


                            //INCREMENT OFFSET
                            commentOffset++;

                            //LOAD COMMENT
                            Comment comment = news.getComments().get(from);

                            //CHECK IF COMMENT IS FORMATED , USED WHEN COMMENT GET SELECTED
                            if(comment.getId()==pingedCommentId){
                                // Flags the pinged comment so the adapter formats it when shown.
                                comment.setFormatMessage(true);
                            }

                            //INJECT ANONYMOUS INTO COMMENT
                            injectAnonymous(comment);

                            // A "0" entry that is not the user's own undoes the increment of
                            // commentOffset. The offset therefore ends equal to the number of
                            // entries added, not the list position. For example, with [other
                            // user's "0", any "1"], the offset goes 1, 0, then 1.
                            if(comment.getDigx().equals("0")){


                                //COMMENT IS USER'S COMMENT , MOVE IT TO TOP OF ALL LOADED COMMENT
                                if(currentUser!=null){
                                    // A user with no email, or a comment with no user, throws
                                    // here. The outer try then sets failed and moves on to the
                                    // next entry.
                                    if(currentUser.getEmail().equals(comment.getUser().getEmail())){


                                        try{
                                            if(addComment.getNickname().equals("anonymous")){
                                                // The nickname read is the one on addComment, not on
                                                // the comment itself. A null nickname throws and is
                                                // swallowed, so neither counter changes.
                                                anon++;
                                            }else if(addComment.getNickname().equals("onlyme")){
                                                dz++;
                                            }
                                        }catch (Exception e){

                                        }

                                        // The user's own comment is marked liked before it is
                                        // inserted.
                                        comment.setLiked(1);
                                        // Inserting at index 0 reverses the order of own comments:
                                        // a later one in the source list ends up above an earlier
                                        // one.
                                        loadedComments.add(0,comment);
                                    }else{
                                        commentOffset--;
                                    }

                                }else{
                                    commentOffset--;
                                }

                            }else if(comment.getDigx().equals("1")){

                                if(currentUser!=null){
                                    String digxl = "";
                                    try{
                                        // A null likes string leaves digxl empty, so the contains
                                        // test below is false.
                                        digxl = comment.getLikes().toUpperCase();
                                    }catch (Exception e){

                                    }
                                    // A case-insensitive substring search of the current user's
                                    // email in the likes text. A match sets the disliked flag.
                                    if(digxl.contains(currentUser.getEmail().toUpperCase())){
                                        comment.setDisliked(1);
                                    }
                                }


                                // Appended to the end, which keeps these entries in source order
                                // after any own comments placed at the top.
                                loadedComments.add(loadedComments.size(),comment);
                            }else if(comment.getDigx().equals("2") && comment.getSubcomment()!=0) {

                                //USER COMMENT INJECTION (WHEN ADDING SUBCOMMENT)
                                if (currentUser != null) {
                                    String digxl = "";
                                    try {
                                        digxl = comment.getLikes().toUpperCase();
                                    } catch (Exception e) {

                                    }
                                    if (digxl.contains(currentUser.getEmail().toUpperCase())) {
                                        comment.setDisliked(1);
                                    }
                                }

                                // Linked under its parent and also kept in the flat list, so it
                                // appears in both places.
                                addSubcommentCounter(comment);
                                loadedComments.add(loadedComments.size(), comment);

                            }else{

                                //USER COMMENT INJECTION
                                if(currentUser!=null){
                                    String digxl = "";
                                    try{
                                        digxl = comment.getLikes().toUpperCase();
                                    }catch (Exception e){

                                    }
                                    if(digxl.contains(currentUser.getEmail().toUpperCase())){
                                        comment.setDisliked(1);
                                    }
                                }

                                // Reached by any other digx value, including "2" with a subcomment
                                // of 0. These are treated the same as replies.
                                addSubcommentCounter(comment);
                                loadedComments.add(loadedComments.size(),comment);

                            }

                        }catch (Exception e){

                            // One bad entry does not stop the loop. It only sends the refresh
                            // through the branch that skips the range notification.
                            failed = true;

                        }
                    }

                    //SHOW ANO/ONLY/PRI TAG IN REPLYS
                    commentAdapter.anon = anon;
                    commentAdapter.dz = dz;

                    // Both branches refresh the adapter, hide the spinner, show the buttons and
                    // hide the load-more zone once everything is loaded. Only success also
                    // notifies the inserted range.
                    if(failed==false){

                        try {
                            commentAdapter.notifyDataSetChanged();
                            commentAdapter.notifyItemRangeInserted(oldSize,loadedComments.size()-oldSize);
                        }catch (Exception e){

                        }

                        commentsLoadingBar.setVisibility(View.GONE);

                        loadingButtonsBlock.setVisibility(View.VISIBLE);

                        //CHECK IF NO OTHER COMMENTS TO LOAD
                        if(loadedComments.size()==news.getComments().size()){
                            // Equality means every entry of the news is now in loadedComments, so
                            // there is nothing left to fetch.
                            loadMoreCommentsZone.setVisibility(View.GONE);
                        }

                    }else{

                        try {
                            commentAdapter.notifyDataSetChanged();
                        }catch (Exception e){

                        }

                        //CHECK IF NO OTHER COMMENTS TO LOAD
                        if(loadedComments.size()==news.getComments().size()){
                            loadMoreCommentsZone.setVisibility(View.GONE);
                        }

                        commentsLoadingBar.setVisibility(View.GONE);

                        loadingButtonsBlock.setVisibility(View.VISIBLE);

                    }
                }catch (Exception e){

                }
            }
        });


    }

    /*TEXTS FORMATING TOOLS*/

    private String getFileTypeFromURL(String URL) {
        // The extension is whatever follows the last dot, compared case-sensitively. "clip.mp4"
        // gives video, but "clip.MP4" and "clip.mp4?x=1" both give "". A URL with no dot is
        // treated as its own extension.
        String[] parts = URL.split("\\.");
        String extension = parts[parts.length - 1];

        if(extension.equals("mp4")||extension.equals("flv")||extension.equals("m4a")||extension.equals("3gp")||extension.equals("mkv")){
            return "video";
        }else if(extension.equals("mp3")||extension.equals("ogg")){
            return "audio";
        }else if(extension.equals("jpg")||extension.equals("png")||extension.equals("gif")){
            return "photo";
        }else{
            return "";
        }
    }


    public static String getVideoIdFromYoutubeUrl(String urlString){
        String video_id = null;
        String expression = "(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%\u200c\u200b2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*";
        final Pattern pattern = Pattern.compile(expression);
        final Matcher matcher = pattern.matcher(urlString);
        if (matcher.find()){
            video_id = matcher.group();
        }
        return video_id ;

    }


    public static boolean isYoutubeUrl(String youTubeURl)
    {
        boolean success;
        String pattern = "^(http(s)?:\\/\\/)?((w){3}.)?youtu(be|.be)?(\\.com)?\\/.+";

        if (!youTubeURl.isEmpty() && youTubeURl.matches(pattern))
        {
            success = true;
        }
        else
        {
            // Not Valid youtube URL
            success = false;
        }
        return success;
    }

    /**
     * Wraps the URL as the src of a full-width iframe 240 high with zero page margins, and loads
     * it into the WebView with an empty base URL. Escaping keeps a quote in the URL from closing
     * the attribute, and the parser decodes entities such as &amp; back, so query strings survive.
     * Any failure is swallowed and the view stays blank.
     */
    private void loadSizedText(String sourceCode){
        try{
            sourceCode = "<style type=\"text/css\">\n" +
                    "html, body {\n" +
                    "width:100%;\n" +
                    "height: 100%;\n" +
                    "margin: 0px;\n" +
                    "padding: 0px;\n" +
                    "}\n" +
                    "</style>"+
                    "<iframe frameborder=\"0\" width=\"100%\" height=\"240\" src=\""+TextUtils.htmlEncode(sourceCode)+"\" allow=\"autoplay\" allowfullscreen>"+
                    "</iframe>";

            DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
            int height = Math.round(displayMetrics.widthPixels / displayMetrics.density);
            webViewContentDetailsTxt.loadDataWithBaseURL("", sourceCode,"text/html", "UTF-8", "");
        }catch (Exception e){

        }
    }




    /**
     * Total minus loaded. For example, 12 comments with 5 loaded gives 7. A null news or comment
     * list gives 0.
     */
    final int remainComments(){
        try{
            return news.getComments().size()- loadedComments.size();
        }catch (Exception e){
            return 0;
        }
    }


    /*VIEWS CONTROL*/
    private void setNewsInitialData(){

        //LOAD DATA
        setvideodata();

        //CHECK IF USER FOLLOWED THIS TOPIC
        try{
            // setvideodata has already run by this point. Each block below has its own try, so a
            // missing topic does not stop the title, image and text size from being set.
            news.getTopic();
            // The two follow areas are always switched together, so both copies show the same
            // state. The click listeners in onPostExecute follow the same rule.
            if(Topic.isTopicFollowed(getActivity(),news.getTopic().getId(),true)){
                findViewById(R.id.followed).setVisibility(View.VISIBLE);
                findViewById(R.id.followed2).setVisibility(View.VISIBLE);
                findViewById(R.id.unfollow).setVisibility(View.GONE);
                findViewById(R.id.unfollow2).setVisibility(View.GONE);
            }else{
                findViewById(R.id.followed).setVisibility(View.GONE);
                findViewById(R.id.followed2).setVisibility(View.GONE);
                findViewById(R.id.unfollow).setVisibility(View.VISIBLE);
                findViewById(R.id.unfollow2).setVisibility(View.VISIBLE);
            }
        }catch (Exception e){

        }


        //TRACKING
        try{
            Tools.trackFirebase(getActivity(),"Read news",String.valueOf(news.getId()));
        }catch (Exception e){

        }


        //TITLE
        try{
            titleText.setText(news.getTitle());
        }catch (Exception e){
        }


        //IMAGE
        try{
            // An empty image string hides the image view. A null one throws, and the view is left
            // as it was.
            if(news.getImage().isEmpty()){

                newsImage.setVisibility(View.GONE);

            }
            else if (Setting.checkSetting(3, getActivity(), true)) {
                Tools.isModeLowUseActive(getActivity());
            }

        }catch (Exception e){


        }


        //TEXT SIZE
        try{
            // The size comes from Tools with 21 as its argument, applied in scaled pixels so it
            // follows the user's font scale.
            detailsText.setTextSize(TypedValue.COMPLEX_UNIT_SP,Tools.getTextsSize(21,getActivity()));
        }catch (Exception e){
        }


    }

    /*VIDEO CONTROL*/
    @OptIn(markerClass = UnstableApi.class)
    private void setvideodata(){


        // The listener is registered for every URL, even when the YouTube view stays hidden. It
        // reads the videoId field when the callback fires, not now, so the id assigned further
        // down in this method is the one played.
        youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                super.onReady(youTubePlayer);

                String videoId = VideoActivity.this.videoId;
                try{
                    youTubePlayer.loadVideo(videoId, 0);
                    youTubePlayer.play();
                }catch (Exception e){

                }


            }

            @Override
            public void onStateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerState state) {
                super.onStateChange(youTubePlayer, state);

                //REPLAY THE VIDEO WHEN IT ENDS
                if(state.toString().equals("ENDED")){
                    try{
                        String videoId = VideoActivity.this.videoId;
                        youTubePlayer.loadVideo(videoId, 0);
                        youTubePlayer.play();
                    }catch (Exception e){

                    }
                }

            }
        });


        // Set before the player branch is chosen, so the play button can prepare it later
        // whichever view is visible.
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(news.getUrl()));
        player.setMediaItem(mediaItem);

        play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resuming calls prepare and then starts playback. Pausing only pauses, so the
                // position is kept.
                is_playing=!is_playing;
                if(is_playing){
                    player.prepare();
                    player.setPlayWhenReady(is_playing);
                }else{
                    player.pause();
                }
                buttonTextHundler();

            }
        });


        btnsmallcomment.setImageResource(R.drawable.ic_comment_fixed);

        // The checks run in order: a YouTube URL goes to the YouTube view, a listed video
        // extension goes to ExoPlayer, and anything else goes to the iframe in the WebView.
        if(isYoutubeUrl(news.getUrl())){
            youTubePlayerView.setVisibility(View.VISIBLE);
            webViewContentDetailsTxt.setVisibility(View.GONE);
            playerView.setVisibility(View.GONE);


            videoId = getVideoIdFromYoutubeUrl(news.getUrl());



        }else if(getFileTypeFromURL(news.getUrl()).equals("video")){

            // is_playing is still true at this point unless the button was pressed, so the file
            // starts as soon as it is prepared.
            player.prepare();
            player.setPlayWhenReady(is_playing);

            playerView.setVisibility(View.VISIBLE);
            youTubePlayerView.setVisibility(View.GONE);
            webViewContentDetailsTxt.setVisibility(View.GONE);

        }else{

            webViewContentDetailsTxt.setVisibility(View.VISIBLE);
            loadSizedText(news.getUrl());

            youTubePlayerView.setVisibility(View.GONE);
            playerView.setVisibility(View.GONE);
        }

    }

    /*BUTTONS ACTIONS*/
    @Override
    public void hidecomment(View view){
        // The hidden or shown choice is stored through Tools and read back on the next call, so
        // each call flips the state.
        if(Tools.isHideComment(getActivity())==false){
            commentListBlock.setVisibility(View.GONE);
            Tools.hidecomment(getActivity());
            hideCommentButton.setImageResource(R.drawable.ic_show_comment);

            Tools.animation_fadout(getActivity(),hideCommentButton);
            Tools.animation_fadout(getActivity(),commentListBlock);
        }else{
            Tools.displayComment(getActivity());


            // firstCommentLoad makes the first reveal fetch the comments once. Later reveals only
            // show the block again.
            if(firstCommentLoad){
                //SHOW LIST BLOCK
                showComments = true;

                loadallcomments();

                firstCommentLoad = false;
            }

            commentListBlock.setVisibility(View.VISIBLE);
            hideCommentButton.setImageResource(R.drawable.ic_hide_comment);

            Tools.animation_fadein(getActivity(),hideCommentButton);
            Tools.animation_fadein(getActivity(),commentListBlock);

        }
    }


    /**
     * Kept as an override that only delegates, so the view callback resolves to the parent's
     * loading.
     */
    @Override
    public void loadAllComments(View view){
        //LOAD ALL COMMENT
        super.loadAllComments(view);
    }

    @Override
    public void loadMoreComments(View view){
        super.loadMoreComments(view);
    }

    /**
     * Rebuilds the comment list from the start. n bounds how many source entries are examined, not
     * how many are shown, since a skipped "0" entry still uses up a slot.
     */
    public void loadMoreOrAllComments(int n){
        //LOAD COMMENTS
        try{
            // The offset, the loaded list and the adapter's anon/dz counters restart from zero on
            // every call, so each call walks the first n entries again. A failure hides the load-more
            // block.
            commentOffset=0;//RESET COMMENT OFFSET
            loadedComments.clear();
            commentAdapter.anon=0;
            commentAdapter.dz=0;
            getCommentsToN(n);
        }catch (Exception e){
            // For example, commentAdapter is only created in onPostExecute, so a call before then
            // throws here and the load-more block is hidden.
            loadMoreCommentsZone.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onCreate runs on the main thread, so the task's onPostExecute cannot run until it
        // returns. Every view and player assigned below is therefore in place before it is used.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        super.setcontentviewlayout();


        // onPreExecute runs inside this call, before the player and views below are assigned. It
        // only touches readFromSourceBlock, which setcontentviewlayout has already provided.
        new loadingNewsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        playerView = findViewById(R.id.exoplayer);
        player = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(player);

        youTubePlayerView = findViewById(R.id.youtube_player_view);
        // Ties the YouTube view to the activity's lifecycle so it follows pause and destroy
        // without manual calls.
        getLifecycle().addObserver(youTubePlayerView);


        play = findViewById(R.id.play);

        webViewContentDetailsTxt = (WebView) findViewById(R.id.webViewContentDetailsTxt);
        webViewContentDetailsTxt.setWebViewClient(new MyWebViewClient(getActivity()));
        webViewContentDetailsTxt.getSettings().setJavaScriptEnabled(true);
        // setDataDirectorySuffix exists only from API 28. Any exception from it is swallowed, so
        // setup continues either way.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            try {
                WebView.setDataDirectorySuffix("read_news_webview");
            }catch (Exception e){

            }
        }
        webViewContentDetailsTxt.getSettings().setLoadWithOverviewMode(true);
        webViewContentDetailsTxt.getSettings().setDomStorageEnabled(true);



        // True only when the remote value is exactly "yes". Any other value gives false.
        showOnlyBottom = (FirebaseValues.getValue(Tools.read_news_show_only_bottom_name(getActivity()),getActivity()).equals("yes"))?true:false;


        btnsmallcomment = findViewById(R.id.btnsmallcomment);

        //SHARE ICONS LIST
        try{
            shareIconsList = findViewById(R.id.rvSocialMedia);
            // A tap counts a share click for the icon's id, then shares the news URL through that
            // target.
            shareIconsAdapter = new ShareIconsAdapter(item -> {
                DBS.incrementShareClicks(item.getId());
                shareTo(item.getId(), news.getUrl());
            });
            shareIconsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            shareIconsList.setAdapter(shareIconsAdapter);
            shareIconsAdapter.load(getShareOrdered());
        }catch (Exception e){

        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        try{
            // Stops playback but keeps the player and its media, so returning to the screen can
            // resume.
            player.setPlayWhenReady(false);
        }catch (Exception e){

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released once here and is not touched again after destroy.
        player.release();
    }

    /* TASKS */
    private class loadingNewsTask extends AsyncTask<String, Integer, String> {

        /**
         * Set when no details could be fetched for a news item without a title. onPostExecute then
         * closes the screen.
         */
        private boolean onbackpresse = false;

        @Override
        protected String doInBackground(String... url) {

            //SKIP LOADING IF NEWS ALREADY HAS TITLE AND TEXT
            try{if(!news.getTitle().isEmpty()&&news.getText()!=null&&!news.getText().isEmpty()){return null;}}catch (Exception e){return null;}

            try{
                // Tries the detailed fetch first. On failure it falls back to the first item of
                // the synced copy. If both fail, the screen backs out when the title is empty, or
                // when even that check throws.
                news = DAOG2.getNewsDetails(news.getId(),getActivity(),fromNotification,fromDeepLink);
            }catch (Exception e){
                try {
                    news = News.getSyncNews(getActivity(),0,news.getId()).get(0);
                }catch (Exception ee){

                    try {
                        if(news.getTitle().isEmpty()){
                            //BACK IF NO CONNEXION ON THIS PAGE
                            onbackpresse = true;
                        }
                    }catch (Exception eee){
                        try{
                            onbackpresse = true;
                        }catch (Exception er){

                        }

                    }

                }
            }


            return null;
        }

        @Override
        protected void onPostExecute(String value) {
            // Runs on the UI thread. Even after onBackPressed, the blocks below still run, each
            // inside its own try.
            super.onPostExecute(value);

            //AUTOMATIC BROWSER OPENING
            if(onbackpresse){
                onBackPressed();
            }else{
                try{
                    Tools.autoOpenBrowser(news,fromNotification);
                }catch (Exception e){

                }
            }



            //LIKES NUMBER
            try{
                // A count of zero shows the label text instead of "0". The dislike count below
                // does the same.
                if(news.getLikes()==0){
                    likesText.setText(getResources().getString(R.string.like));
                }else{
                    likesText.setText(news.getLikes()+"");
                }
            }catch (Exception e){

            }

            //DISLIKES NUMBER
            try{
                if(news.getDislikes()==0){
                    dislikesText.setText(getResources().getString(R.string.dislike));
                }else{
                    dislikesText.setText(news.getDislikes()+"");
                }
            }catch (Exception e){

            }

            //DISPLAYING NEWS
            try{

                //LOAD NEWS INITIAL DATA
                setNewsInitialData();

                //TIME AGO
                timeAgoText.setText(TimeUtils.ago(Long.parseLong(news.getTemps()),getActivity(),false));

                //SOURCE NAME
                sourceNameText.setText(news.getTopic().getTitle());
                // The time is news.getTemps parsed as a long. An unparsable value or a null topic
                // throws here, skipping the source icons, the read-from-source block and the share
                // message.
                sourceName2Text.setText(news.getTopic().getTitle());

                //SOURCE ICO
                if(!Tools.isModeLowUseActive(getActivity())){
                    // Icons are loaded only when low-use mode is off. Otherwise both icon views
                    // are hidden.
                    Glide.with(getActivity()).load(news.getTopic().getPhoto()).into(sourceIconView);
                    try{Tools.roundImage(getActivity(),news.getTopic().getPhoto(),sourceIconView);}catch (Exception e){}
                    try{Tools.roundImage(getActivity(),news.getTopic().getPhoto(),sourceIcon2View);}catch (Exception e){}

                }else{
                    sourceIconView.setVisibility(View.GONE);
                    sourceIcon2View.setVisibility(View.GONE);
                }

                //SHOW READ FROM SOURCE IF NEWS IS NOT A VIDEO AND HAS A LINK
                if(!news.isVideo()&&!news.getUrl().isEmpty()){
                    // Shown only for a non-video item that has a URL. This overrides the visible
                    // state set in onPreExecute.
                    readFromSourceBlock.setVisibility(View.VISIBLE);
                }else{
                    readFromSourceBlock.setVisibility(View.GONE);
                }

                //SHARE MESSAGE
                shareMessage = news.getTitle() +" , "+ getResources().getString(R.string.more_details)+" : "+news.sharingLink(getActivity());

            }catch (Exception e){

            }

            //SHOW/HIDE NEWS ACTION BUTTONS STATE
            try{
                // Code 1 is checked before code 6, so if both are stored the news shows as liked.
                if(news.DbIsNewsLiked(getActivity(),1)){
                    newsLiked();
                }else if(news.DbIsNewsLiked(getActivity(),6)){
                    newsDisLiked();
                }else{
                    newsNotLiked();
                }
            }catch (Exception e){

            }


            //COMMENTS
            try{
                commentsList = findViewById(R.id.commentsList);

                // A single-column vertical staggered grid, which behaves as a plain list.
                staggeredLayoutManager =new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL);

                commentsList.setLayoutManager(staggeredLayoutManager);
                // The adapter holds loadedComments, the same list getCommentsToN fills, so adding
                // to the list and notifying updates the screen.
                commentAdapter = new CommentAdapter(loadedComments,getActivity(),null,true,null,null,null,false,false,news);
                commentsList.setAdapter(commentAdapter);

                // With nested scrolling off, the list moves with the outer scroll view instead of
                // scrolling on its own.
                ViewCompat.setNestedScrollingEnabled(commentsList,false);

            }catch (Exception e){

            }

            //LEARN FROM USER READING
            try{
                // Reading is recorded only when the screen was not opened from a notification.
                if(!fromNotification){
                    Learner.engage(getActivity(),news,1);
                }
            }catch (Exception e){

            }

            //OTHER BUTTONS LISTENERS
            try{
                //NEWS OPINIONS BUTTON
                findViewById(R.id.btnsmallcomment).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{

                            // Scrolls only when the news has comments.
                            if(news.getComments().size()>0){
                                scrollToView(scrollView,listCommentsLayout);
                            }

                        }catch (Exception e){

                        }
                    }
                });

                //ALERT
                findViewById(R.id.alert).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The dialog receives the news and a font-size option of 0 before it is
                        // shown.
                        alertContent alert = new alertContent();
                        alert.news = news;
                        alert.showfontsize = 0;
                        if (!isFinishing()) {
                            alert.show(getFragmentManager(), "");
                        }
                    }
                });

                //FOLLOW TOPIC
                findViewById(R.id.unfollowtext).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            news.getTopic();
                            // true follows the topic and false, in the unfollow listeners,
                            // unfollows it. Following switches the views without animation, while
                            // unfollowing also fades them.
                            Topic.insertTopic(getActivity(),news.getTopic(),true);
                            findViewById(R.id.unfollow).setVisibility(View.GONE);
                            findViewById(R.id.followed).setVisibility(View.VISIBLE);
                            findViewById(R.id.unfollow2).setVisibility(View.GONE);
                            findViewById(R.id.followed2).setVisibility(View.VISIBLE);
                        }catch (Exception e){

                        }
                    }
                });

                findViewById(R.id.unfollowtext2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            news.getTopic();
                            Topic.insertTopic(getActivity(),news.getTopic(),true);
                            findViewById(R.id.unfollow2).setVisibility(View.GONE);
                            findViewById(R.id.followed2).setVisibility(View.VISIBLE);
                            findViewById(R.id.unfollow).setVisibility(View.GONE);
                            findViewById(R.id.followed).setVisibility(View.VISIBLE);
                        }catch (Exception e){

                        }
                    }
                });

                //UNFOLLOW TOPIC
                findViewById(R.id.followedtext).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            news.getTopic();
                            Topic.insertTopic(getActivity(),news.getTopic(),false);
                            findViewById(R.id.followed).setVisibility(View.GONE);
                            findViewById(R.id.unfollow).setVisibility(View.VISIBLE);
                            findViewById(R.id.followed2).setVisibility(View.GONE);
                            findViewById(R.id.unfollow2).setVisibility(View.VISIBLE);

                            Tools.animation_fadein(getActivity(),findViewById(R.id.unfollow));
                            Tools.animation_fadein(getActivity(),findViewById(R.id.unfollow2));
                            Tools.animation_fadout(getActivity(),findViewById(R.id.followed));
                            Tools.animation_fadout(getActivity(),findViewById(R.id.followed2));


                        }catch (Exception e){

                        }
                    }
                });

                findViewById(R.id.followedtext2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            news.getTopic();
                            Topic.insertTopic(getActivity(),news.getTopic(),false);
                            findViewById(R.id.followed2).setVisibility(View.GONE);
                            findViewById(R.id.unfollow2).setVisibility(View.VISIBLE);
                            findViewById(R.id.followed).setVisibility(View.GONE);
                            findViewById(R.id.unfollow).setVisibility(View.VISIBLE);

                            Tools.animation_fadein(getActivity(),findViewById(R.id.unfollow));
                            Tools.animation_fadein(getActivity(),findViewById(R.id.unfollow2));
                            Tools.animation_fadout(getActivity(),findViewById(R.id.followed));
                            Tools.animation_fadout(getActivity(),findViewById(R.id.followed2));

                        }catch (Exception e){

                        }
                    }
                });

                //TW
                findViewById(R.id.twbtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            // Shares the title and link, passing empty strings for the last two
                            // arguments.
                            shareTwitter(getActivity(),news.getTitle(),news.sharingLink(getActivity()),"","");
                        }catch (Exception e){

                        }
                    }
                });

                //WS
                findViewById(R.id.wsbtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareWhatsapp(v);
                    }
                });

            }catch (Exception e){

            }

            //GO TO 'SOURCE PAGE' IF USER CLICK ON SOURCE ICON OR NAME
            try{
                // One listener is shared by both source icons and both source names. It opens the
                // topic screen with the topic under the "topic" key.
                View.OnClickListener opennewssources = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), NewsTopicActivity.class);
                        intent.putExtra("topic",news.getTopic());
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);
                    }
                };

                sourceIconView.setOnClickListener(opennewssources);
                sourceIcon2View.setOnClickListener(opennewssources);
                sourceNameText.setOnClickListener(opennewssources);
                sourceName2Text.setOnClickListener(opennewssources);

            }catch (Exception e){

            }

            //LOAD COMMENTS
            try {

                // Runs after the adapter above exists, so the comments have a list to fill.
                loadallcomments();

            }catch(Exception e){

            }

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs synchronously inside executeOnExecutor during onCreate. onPostExecute may hide
            // this block again.
            readFromSourceBlock.setVisibility(View.VISIBLE);
        }
    }

}
