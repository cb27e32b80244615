/*
 * Runs HttpRequester's calls under Robolectric against StubServer, which records each request as a
 * "METHOD path?query" line. Before each test, setUp resets the server's state and sets
 * HttpRequester's static settings and cookies back. Tests then drive calls through call(), which
 * hands over a callback and idles the main looper until that callback runs. The feature tests
 * check parsed bodies and status codes. The last group checks retries, offline handling, cookies
 * and error parsing, counting served requests where the number of attempts matters.
 */
package com.telraren.eitvcloudapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.telraren.eitvcloudapi.model.AccessCode;
import com.telraren.eitvcloudapi.model.ActivationCode;
import com.telraren.eitvcloudapi.model.AppMembers;
import com.telraren.eitvcloudapi.model.CategoryInfoList;
import com.telraren.eitvcloudapi.model.Category;
import com.telraren.eitvcloudapi.model.Channel;
import com.telraren.eitvcloudapi.model.ChannelGuide;
import com.telraren.eitvcloudapi.model.ChannelInfoList;
import com.telraren.eitvcloudapi.model.Comment;
import com.telraren.eitvcloudapi.model.CommentReplies;
import com.telraren.eitvcloudapi.model.DefaultMediaList;
import com.telraren.eitvcloudapi.model.DeviceStatus;
import com.telraren.eitvcloudapi.model.DonationsList;
import com.telraren.eitvcloudapi.model.GeneralMedia;
import com.telraren.eitvcloudapi.model.Guide;
import com.telraren.eitvcloudapi.model.GuideCached;
import com.telraren.eitvcloudapi.model.Home;
import com.telraren.eitvcloudapi.model.Leaderboards;
import com.telraren.eitvcloudapi.model.PageInfo;
import com.telraren.eitvcloudapi.model.PageMedia;
import com.telraren.eitvcloudapi.model.Playlist;
import com.telraren.eitvcloudapi.model.Program;
import com.telraren.eitvcloudapi.model.ProfileList;
import com.telraren.eitvcloudapi.model.Search;
import com.telraren.eitvcloudapi.model.SignedLink;
import com.telraren.eitvcloudapi.model.SubChannel;
import com.telraren.eitvcloudapi.model.SubtitleList;
import com.telraren.eitvcloudapi.model.Subscriptions;
import com.telraren.eitvcloudapi.model.TvOdInfoList;
import com.telraren.eitvcloudapi.model.UploadData;
import com.telraren.eitvcloudapi.model.UserGroup;
import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvcloudapi.model.YoutubeChannel;
import com.telraren.eitvcloudapi.model.customfields.CustomFieldsList;
import com.telraren.eitvcloudapi.model.downloads.DownloadInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.instance.InstanceDomains;
import com.telraren.eitvcloudapi.model.quizzes.Answer;
import com.telraren.eitvcloudapi.model.quizzes.Question;
import com.telraren.eitvcloudapi.model.quizzes.QuizMedia;
import com.telraren.eitvcloudapi.model.user.GenericUser;
import com.telraren.eitvcloudapi.model.user.SocialNetworkUser;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.exceptions.NoConnectivityException;
import com.telraren.eitvcloudapi.network.requests.posts.login.FormUserData;
import com.telraren.eitvcloudapi.network.requests.posts.login.SocialUserData;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.SubscriptionUserData;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.iugu.IuguTokenRequestData;
import com.telraren.eitvcloudapi.network.responses.CommentMediaResponse;
import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;
import com.telraren.eitvcloudapi.network.responses.QuizResponse;
import com.telraren.eitvplay.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Function;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import stubserver.StubServer;

/** The cloud library's calls through HttpRequester against the server replacement: one test per group, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class HttpRequesterTest {

    static {
        // Runs once when the class loads, before any setUp or test.
        AppDriver.androidCallbacks();
    }

    /**
     * Account that several tests log in with.
     */
    private static final String DEMO = "demo@eitv.example";

    @Before
    public void setUp() {
        // The server is started first and then reset, so each test sees the same initial data and
        // no earlier session; the recorded requests also start empty, as the exact request list
        // checked later shows.
        StubServer.start();
        StubServer.reset();
        // As SplashActivity does it (the application class has called setApplication).
        HttpRequester.setDefaultDomain("streamhost.example");
        HttpRequester.setServerName("demotenant");
        HttpRequester.setAppVersion("120049");
        HttpRequester.setAppType(false);
        HttpRequester.setUserProfileId("");
        HttpRequester.setCookiesCleanupListener(null);
        // Clears cookies so that no session from an earlier test carries over.
        HttpRequester.cleanCookies();
    }

    /** What reached the callback: the response, or the failure. */
    private static final class Reply {
        /**
         * call() sets the response or the failure; an HTTP error status still arrives as a
         * response.
         */
        Response<?> response;
        Throwable failure;

        @SuppressWarnings("unchecked")
        <T> T body() {
            // Fails the test unless a 2xx response arrived, naming the failure or the status code
            // in the message.
            assertTrue("failed: " + (failure != null ? failure : response.code()), response != null && response.isSuccessful());
            return (T) response.body();
        }

        int code() {
            // Any HTTP status passes here, so refusal tests read 401, 404 or 429 through code();
            // only a transport failure fails.
            assertTrue("failed: " + failure, response != null);
            return response.code();
        }
    }

    /** Makes the call and idles the main looper until its callback has run (10 s at most). */
    private static Reply call(Function<Callback, Call> request) {
        Reply answer = new Reply();
        // A one-element array lets the anonymous callback set the flag that the loop below reads.
        boolean[] done = {false};
        request.apply(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                answer.response = response;
                done[0] = true;
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                answer.failure = t;
                done[0] = true;
            }
        });
        // Robolectric holds posted main-thread work until the looper is idled, so the loop idles
        // it repeatedly and yields to let the network thread deliver, giving up after 10 s.
        long end = System.currentTimeMillis() + 10_000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        // A call that never answers fails here instead of hanging the test.
        assertTrue("no answer", done[0]);
        return answer;
    }

    private static <T> T body(Function<Callback, Call> request) {
        return call(request).body();
    }

    private static void login(String email, String password) {
        // Passes only when the server answers status "true"; the session it sets up is used by the
        // later calls of the same test, as haveCookies shows afterwards.
        assertEquals("true", ((DefaultStatusResponse) body(cb -> HttpRequester.login(cb, email, password))).status);
    }

    private static long served(String request) {
        // Matches recorded lines by prefix, so a query string can be left out or matched in full.
        return StubServer.requests().stream().filter(r -> r.startsWith(request)).count();
    }

    @Test
    public void instanceHomeAppMembersAndDomains() {
        // Each body() call fails on a non-2xx answer before the field is compared.
        Instance instance = body(HttpRequester::requestInstanceInfo);
        assertEquals("EiTV Play Demo", instance.instanceInfo.system_title);
        Home home = body(cb -> HttpRequester.requestHome(cb, 1));
        assertEquals("EiTV News", home.channels.getFirst().name);
        AppMembers members = body(cb -> HttpRequester.requestAppMembers(cb, 0, 1));
        assertEquals("EiTV Kids", members.instances.get(1).app_name);
        InstanceDomains domains = body(HttpRequester::requestInstanceDomains);
        assertEquals("demotenant", domains.apps.getFirst().app_instance);
    }

    @Test
    public void listsAndItems() throws Exception {
        assertEquals("EiTV News", ((ChannelInfoList) body(cb -> HttpRequester.requestChannelList(cb, 1))).list.get(0).name);
        Channel channel = body(cb -> HttpRequester.requestChannel(cb, "1", 1, 1, false));
        assertEquals("Reportagens", channel.subchannels.getFirst().name);
        SubChannel sub = body(cb -> HttpRequester.requestSubChannel(cb, "1", "2", 1, false));
        assertEquals("Concert Clip", sub.medias.getFirst().name);
        GeneralMedia subMedia = body(cb -> HttpRequester.requestSubChannelMedia(cb, "1", "1", "videos", "6"));
        assertEquals("City Timelapse", subMedia.next_media.name);
        assertEquals("Documentários", ((CategoryInfoList) body(cb -> HttpRequester.requestCategoryList(cb, true))).list.get(2).name);
        assertEquals("Concert Clip", ((Category) body(cb -> HttpRequester.requestCategory(cb, "2-musica", 1))).medias.getFirst().name);
        assertEquals("Big Trip", name(body(cb -> HttpRequester.requestVideoList(cb, 1))));
        assertEquals("Morning Podcast", name(body(cb -> HttpRequester.requestAudioList(cb, 1))));
        assertEquals("Launch Event", name(body(cb -> HttpRequester.requestEventList(cb, 1))));
        assertEquals("YouTube Clip", name(body(cb -> HttpRequester.requestEmbedMediaList(cb, 1))));
        assertEquals("Documentary Series", name(body(cb -> HttpRequester.requestPlaylistList(cb, 1))));
        assertEquals("Mountain Story", ((GeneralMedia) body(cb -> HttpRequester.requestMedia(cb, "videos", "2", 1, false, false))).info.name);
        assertEquals("Field Guide", ((GeneralMedia) body(cb -> HttpRequester.requestArchiveMedia(cb, "50", 1, false))).info.name);
        assertEquals("Desert Walk", ((Playlist) body(cb -> HttpRequester.requestPlaylist(cb, "30", 1, 1))).media.getFirst().name);
        assertEquals("7", ((Playlist) body(cb -> HttpRequester.requestPlaylistMedia(cb, "30", "videos", "7"))).initial_media.id);
        PageInfo page = body(cb -> HttpRequester.requestPage(cb, "pages/1", 1));
        assertEquals("Destaques", page.media.name);
        // A page passed on as a serializable extra, its items' values with it.
        assertEquals("image", roundTrip(page.media).pageItems.getFirst().pageItemValues.sliderType);
        assertEquals("Big Trip", ((PageMedia) body(cb -> HttpRequester.requestPageMedias(cb, "102", 1))).medias.getFirst().name);
        UserGroupInfo group = ((UserGroup) body(cb -> HttpRequester.requestUserGroup(cb, "70", 1))).userGroupInfo;
        assertEquals("Premium", group.name);
        assertEquals("triannually", group.plans.getPlans().get(1).getName());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Serializable> T roundTrip(T value) throws Exception {
        // Java serialization written out and read back; any non-Serializable object in the graph
        // makes writeObject throw.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(value);
        return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    private static String name(DefaultMediaList list) {
        return list.getMediaList().get(0).name;
    }

    @Test
    public void guides() {
        Guide guide = body(HttpRequester::requestGuide);
        assertEquals("EiTV News", guide.list.get(0).name);
        assertTrue(guide.list.get(0).programs.info.title.length() > 0);
        // The simple guide lists the same channels without their programmes.
        assertNull(((Guide) body(HttpRequester::requestGuideSimple)).list.get(0).programs);
        // An empty date string is passed; the day's programme ids begin with the channel id and a
        // dash.
        ChannelGuide day = body(cb -> HttpRequester.requestChannelGuide(cb, "1", ""));
        String programId = day.programs.getFirst().id;
        assertTrue(programId.startsWith("1-"));
        GuideCached cached = body(cb -> HttpRequester.requestGuideCached(cb, ""));
        assertEquals("1", cached.list.get(0).id);
        // The cached guide holds as many programmes for channel 1 as that day's guide.
        assertEquals(day.programs.size(), cached.list.get(0).programs.size());
        Program program = body(cb -> HttpRequester.requestProgram(cb, "1", programId, 1));
        assertEquals(day.programs.getFirst().title, program.info.title);
    }

    @Test
    public void usersProfilesAndForms() throws Exception {
        // Logged in first, so that the profile, form and user calls below answer for the demo
        // account.
        login(DEMO, "demo1234");
        User user = body(HttpRequester::requestUser);
        assertEquals("Demo User", user.userInfo.name);
        assertEquals("Private", ((ProfileList) body(HttpRequester::requestProfiles)).profiles.get(2).name);
        // Switching to profile 3 with its PIN succeeds; parseDefaultErrorReadsTheRefusalOnce
        // covers the same switch with a wrong PIN.
        assertEquals("true", ((DefaultStatusResponse) body(cb -> HttpRequester.switchProfiles(cb, "3", "4321"))).status);
        CustomFieldsList fields = body(cb -> HttpRequester.requestCustomFields(cb, "users"));
        assertEquals(2, fields.customFieldsList.get("2").multi_values_list.size());
        GenericUser edit = body(cb -> HttpRequester.requestEditUser(cb, "1"));
        assertEquals(DEMO, edit.userInfo.email);
        FormUserData form = new FormUserData();
        form.name = "Demo Renamed";
        // Calls made only for their effect still go through body(), so a refusal fails the test;
        // the next request then shows the new name.
        call(cb -> HttpRequester.submitFormEditUser(cb, "1", form, null)).body();
        assertEquals("Demo Renamed", ((User) body(HttpRequester::requestUser)).userInfo.name);
        assertEquals(2, ((GenericUser) body(HttpRequester::requestNewUserCustomFields)).custom_fields.size());
        call(cb -> HttpRequester.resetPassword(cb, DEMO)).body();
        call(cb -> HttpRequester.emailVerification(cb, "2", "654321")).body();
        SocialNetworkUser social = body(cb -> HttpRequester.verifySocialUser(cb, "facebook", "fb-demo-token"));
        assertTrue(social.is_user);
        call(cb -> HttpRequester.loginSocialUser(cb, "facebook", "fb-demo-token")).body();
        // A new account: its session comes with the answer; then it removes itself.
        FormUserData newUser = new FormUserData();
        newUser.name = "New Viewer";
        newUser.email = newUser.email_confirmation = "new@eitv.example";
        newUser.password = newUser.password_confirmation = "secret99";
        assertEquals("true", ((DefaultStatusResponse) body(cb -> HttpRequester.submitNewUser(cb, newUser, null))).status);
        String id = ((User) body(HttpRequester::requestUser)).userInfo.id;
        // The new account removes itself with its own password, and the social sign-up that
        // follows leaves the session on the newly created social user.
        call(cb -> HttpRequester.removeUser(cb, id, "secret99")).body();
        call(cb -> HttpRequester.submitNewSocialUser(cb, new SocialUserData("gp-token", "google"))).body();
        assertEquals("google user", ((User) body(HttpRequester::requestUser)).userInfo.name);
    }

    @Test
    public void loginActivationDeviceStatusAndSignOut() {
        login(DEMO, "demo1234");
        assertTrue(HttpRequester.haveCookies());
        // After logout, the activation flow starts without a session.
        call(HttpRequester::logout).body();
        ActivationCode code = body(cb -> HttpRequester.postActivationCode(cb, "hw-42", "120049"));
        // Polling answers "false" until the code is activated for an account, then answers "true"
        // and sets the remember_token_cloud cookie.
        assertEquals("false", ((DefaultStatusResponse) body(cb -> HttpRequester.activationCodeCheck(cb, code.key))).status);
        assertTrue(StubServer.activateCode(code.key, DEMO));
        assertEquals("true", ((DefaultStatusResponse) body(cb -> HttpRequester.activationCodeCheck(cb, code.key))).status);
        assertTrue(HttpRequester.getCookies().contains("remember_token_cloud="));
        assertTrue(((DeviceStatus) body(cb -> HttpRequester.deviceStatus(cb, "hw-42"))).status);
        // Signing the device out turns its status from true to false.
        assertTrue(((DeviceStatus) body(cb -> HttpRequester.deviceSignout(cb, "hw-42"))).status);
        assertFalse(((DeviceStatus) body(cb -> HttpRequester.deviceStatus(cb, "hw-42"))).status);
        assertTrue(((ActivationCode) body(HttpRequester::requestActivationCode)).key.length() == 6);
        login(DEMO, "demo1234");
        call(HttpRequester::logoutRevokeToken).body();
        // The plain logout made earlier cannot match this prefix, so the count of 1 is the
        // revoking logout alone.
        assertEquals(1, served("POST /signout?revoke_token=true"));
    }

    @Test
    public void parentalPinUnlocksAndRevokes() {
        // Channel 3 needs the parental PIN: a wrong PIN gets 401, the right one clears the flag
        // for later requests, and revoking sets it again.
        assertTrue(((Channel) body(cb -> HttpRequester.requestChannel(cb, "3", 1, 1, false))).parental_permission_required);
        assertEquals(401, call(cb -> HttpRequester.requestUnblockParentalControl(cb, "9999")).code());
        call(cb -> HttpRequester.requestUnblockParentalControl(cb, "0000")).body();
        assertFalse(((Channel) body(cb -> HttpRequester.requestChannel(cb, "3", 1, 1, false))).parental_permission_required);
        call(HttpRequester::revokeParentalControlPermission).body();
        assertTrue(((Channel) body(cb -> HttpRequester.requestChannel(cb, "3", 1, 1, false))).parental_permission_required);
    }

    @Test
    public void viewStatisticsAndTheDeviceLimit() {
        // An account that is limited to one device.
        login("single@eitv.example", "single1234");
        call(cb -> HttpRequester.mediaViews(cb, "videos", "1", "start", 0, false, null)).body();
        call(cb -> HttpRequester.newMediaViews(cb, "videos", "6", "time", 5, 5, false, "30")).body();
        call(cb -> HttpRequester.channelViews(cb, "1", "1-x", "start", 0, false)).body();
        call(cb -> HttpRequester.newChannelViews(cb, "1", "1-x", "time", 5, 5, false)).body();
        // channelViews and newChannelViews post to the same path, so both calls are counted.
        assertEquals(2, served("POST /channels/1/programs/1-x/views.json"));
        // A second device of the one-device account is refused while the first one watches.
        HttpRequester.cleanCookies();
        login("single@eitv.example", "single1234");
        assertEquals(429, call(cb -> HttpRequester.newMediaViews(cb, "videos", "1", "start", 0, 0, false, null)).code());
    }

    @Test
    public void searchLinksSubtitlesAndDownloads() throws Exception {
        assertEquals("Ocean Life", ((Search) body(cb -> HttpRequester.search(cb, "ocean", 1, false))).medias.getFirst().name);
        assertEquals("Radio EiTV", ((Search) body(cb -> HttpRequester.search(cb, "radio", 1, true))).channels.getFirst().name);
        assertEquals(3, ((Search) body(cb -> HttpRequester.searchCategories(cb, "", "2-musica", 1))).medias.size());
        assertEquals("Ocean Life", ((Search) body(cb -> HttpRequester.searchChannels(cb, "ocean", "1", 1))).medias.getFirst().name);
        // searchExternal takes a full URL instead of a path on the configured server.
        Search external = body(cb -> HttpRequester.searchExternal(cb, "trip", 1, "https://demotenant.streamhost.example/search.json", null));
        assertEquals("Big Trip", external.medias.getFirst().name);
        SignedLink link = body(cb -> HttpRequester.requestSignedLink(cb, "videos", "1"));
        assertTrue(link.url.contains("/videos/1/playlist.m3u8?expires="));
        assertTrue(((SignedLink) body(HttpRequester::requestQrCode)).url.contains("qrcode.png"));
        YoutubeChannel live = body(cb -> HttpRequester.requestYouTubeLiveLink(cb, "UCeitvStubLiveChannel001", "AIzaStubYoutubeKey-0001"));
        // The live-channel answer must also come through serialization intact.
        assertEquals("LiveDemo001", roundTrip(live).items.getFirst().item.videoId);
        assertEquals(2, ((SubtitleList) body(cb -> HttpRequester.requestSubtitlesList(cb, "videos", "1"))).subtitles.size());
        login(DEMO, "demo1234");
        // requestDownloadInfo and downloadFileSync return the Response directly and block the test
        // thread, so they bypass call(); the first chunk must have bytes.
        DownloadInfo download = (DownloadInfo) HttpRequester.requestDownloadInfo("videos", "1", "hls").body();
        assertTrue(download.chunks.size() > 0);
        Response<?> segment = HttpRequester.downloadFileSync(download.chunks.getFirst());
        assertTrue(((okhttp3.ResponseBody) segment.body()).bytes().length > 0);
    }

    @Test
    public void billingIsRefused() {
        login(DEMO, "demo1234");
        SubscriptionUserData pay = new SubscriptionUserData();
        pay.payment_method = "credit_card";
        // Paying is refused with 402, and the coupon below is refused with a body whose status
        // parseDefaultError reads as "false".
        assertEquals(402, call(cb -> HttpRequester.payTVODVideos(cb, "videos", "2", pay)).code());
        Response<?> coupon = call(cb -> HttpRequester.tvodAddCoupon(cb, "videos", "2", "HALF", "credit_card", "48")).response;
        assertEquals("false", HttpRequester.parseDefaultError(coupon).status);
        assertEquals(402, call(cb -> HttpRequester.subscribeUserGroup(cb, "70", pay)).code());
        assertEquals(402, call(cb -> HttpRequester.userGroupAddCoupon(cb, "70", "HALF", "credit_card")).code());
        assertEquals(422, call(cb -> HttpRequester.requestIuguCardToken(cb, new IuguTokenRequestData())).code());
        // Managing subscriptions or TVODs under these ids gives 404, and the user's lists come
        // back empty.
        assertEquals(404, call(cb -> HttpRequester.changeCreditCard(cb, "1", "1", "credit_card")).code());
        assertEquals(404, call(cb -> HttpRequester.cancelSubscription(cb, "1", "1", "too_expensive")).code());
        assertEquals(404, call(cb -> HttpRequester.reactivateSubscription(cb, "1", "1")).code());
        assertEquals(404, call(cb -> HttpRequester.requestUserSubscription(cb, "1", "1")).code());
        assertEquals(0, ((Subscriptions) body(cb -> HttpRequester.requestUserSubscriptions(cb, "1", 1, false))).subscriptions.size());
        assertEquals(0, ((TvOdInfoList) body(cb -> HttpRequester.requestTvOdsUser(cb, "1", 1, false))).tvods.size());
        assertEquals(404, call(cb -> HttpRequester.requestTvOdUser(cb, "1", "2")).code());
        AccessCode access = body(cb -> HttpRequester.validateAccessCode(cb, "FREEPASS"));
        assertTrue(access.success);
    }

    @Test
    public void commentsAndRatings() {
        assertEquals("Great trip!", ((Comment) body(cb -> HttpRequester.requestComment(cb, "videos", "1", "1"))).info.content);
        CommentReplies replies = body(cb -> HttpRequester.requestCommentReplies(cb, "videos", "1", "1", 1, 10));
        assertEquals("Loved the van.", replies.children.getFirst().content);
        login(DEMO, "demo1234");
        // An empty parent id posts a top-level comment; passing added.comment_id posts a reply to
        // it, which the reply count of 1 confirms.
        CommentMediaResponse added = body(cb -> HttpRequester.commentMedia(cb, "videos", "3", "Deep blue.", ""));
        call(cb -> HttpRequester.commentMedia(cb, "videos", "3", "Agreed.", added.comment_id)).body();
        assertEquals(1, ((CommentReplies) body(cb -> HttpRequester.requestCommentReplies(cb, "videos", "3", added.comment_id, 1, 10))).children.size());
        call(cb -> HttpRequester.ratingCommentMedia(cb, "videos", "1", "1", "like")).body();
        // After the like, the comment reports 3 likes.
        assertEquals(3, ((Comment) body(cb -> HttpRequester.requestComment(cb, "videos", "1", "1"))).info.likes);
        call(cb -> HttpRequester.deleteMediaComment(cb, "videos", "3", added.comment_id)).body();
        // Once deleted, the comment answers 404.
        assertEquals(404, call(cb -> HttpRequester.requestComment(cb, "videos", "3", added.comment_id)).code());
        call(cb -> HttpRequester.ratingContentMedia(cb, "videos", "1", "like")).body();
        assertEquals("like", ((GeneralMedia) body(cb -> HttpRequester.requestMedia(cb, "videos", "1", 1, false, false))).rating);
        call(cb -> HttpRequester.ratingContentChannels(cb, "1", "1-x", "dislike")).body();
    }

    @Test
    public void quizAnswersWithAnUpload() throws IOException {
        login(DEMO, "demo1234");
        QuizMedia quiz = body(cb -> HttpRequester.requestQuiz(cb, "60"));
        Question question = quiz.quiz.questions.getFirst();
        // The question gets two answers: the first offered value as a radio button, and a
        // temporary text file as an upload.
        Answer chosen = answer(question.id, "radio_button", question.answers_values.getFirst().text);
        Answer upload = answer(question.id, "file_upload", null);
        File file = File.createTempFile("answer", ".txt");
        Files.writeString(file.toPath(), "my answer");
        upload.uploadData = new UploadData(null, file.getPath(), "text/plain", "answer.txt");
        question.answers = new java.util.LinkedList<>(List.of(chosen, upload));
        QuizResponse sent = body(cb -> HttpRequester.postQuiz(cb, "1-demo", "60", List.of(question)));
        assertTrue(sent.status);
        QuizMedia result = body(cb -> HttpRequester.requestQuiz(cb, "60"));
        // Once the answers are sent, the next quiz request carries a result of 10 points with
        // status approved.
        assertEquals(Integer.valueOf(10), result.quiz_result.score);
        assertEquals("approved", result.quiz_result.status);
    }

    private static Answer answer(String questionId, String type, String value) {
        Answer a = new Answer();
        a.question_id = questionId;
        a.type = type;
        a.value = value;
        return a;
    }

    @Test
    public void leaderboardsAndDonations() {
        login(DEMO, "demo1234");
        Leaderboards board = body(cb -> HttpRequester.requestLeaderboards(cb, 1));
        assertEquals("Demo User", board.user_ranks.get(0).name);
        assertEquals(120, board.user_ranks.get(0).points);
        assertEquals(0, ((DonationsList) body(cb -> HttpRequester.requestUserDonations(cb, "1", 1))).donations.size());
    }

    @Test
    public void notificationsAndPushDevices() {
        login(DEMO, "demo1234");
        // The push token set here goes into the receipt's query string, as the served() prefix
        // with token and platform shows.
        HttpRequester.setFirebaseDeviceToken("push-token-1");
        call(cb -> HttpRequester.confirmReceiveNotification(cb, "7")).body();
        call(cb -> HttpRequester.confirmOpenNotification(cb, "7")).body();
        assertEquals(1, served("POST /notifications/7/receipts?name=opened&token=push-token-1&platform=android"));
        call(cb -> HttpRequester.registerUserDevice(cb, "1")).body();
        call(cb -> HttpRequester.unregisterUserDevice(cb, "1")).body();
        // A second unregister of the same device finds nothing and gets 404.
        assertEquals(404, call(cb -> HttpRequester.unregisterUserDevice(cb, "1")).code());
    }

    // ---- the rules the calls rest on ----

    @Test
    public void errorInterceptorRetriesRefusalsButNotPolling() {
        // A refused login is sent four times in all before the 401 reaches the callback, while a
        // 404 from activation polling is sent only once.
        assertEquals(401, call(cb -> HttpRequester.login(cb, DEMO, "wrong")).code());
        assertEquals(4, served("POST /sessions.json"));
        assertEquals(404, call(cb -> HttpRequester.activationCodeCheck(cb, "NOCODE")).code());
        assertEquals(1, served("POST /activate_polling.json"));
    }

    @Test
    public void connectivityInterceptorTagsServerRequestsAndFailsOffline() {
        call(HttpRequester::requestInstanceInfo).body();
        call(HttpRequester::requestInstanceDomains).body();
        // Exactly these two request lines in this order; the instance info request carries
        // app=androidbox and the version set in setUp.
        assertEquals(List.of("GET /info.json?app=androidbox&app_version=120049", "GET /instance_domains.json"), StubServer.requests());
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric's ConnectivityManager now reports no active network.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertTrue(call(HttpRequester::requestInstanceInfo).failure instanceof NoConnectivityException);
        // The offline call fails with NoConnectivityException without reaching the server, so the
        // request count stays at 2.
        assertEquals(2, StubServer.requests().size());
    }

    @Test
    public void unreachableServerFailsAfterOneRetry() {
        // With the server stopped no response arrives, and the failure carries ErrorInterceptor's
        // message.
        StubServer.stop();
        try {
            Throwable failure = call(HttpRequester::requestInstanceInfo).failure;
            assertEquals("ErrorInterceptor: (response == null)", failure.getMessage());
        } finally {
            // Restarted in finally, so the server is back even when the assertion fails.
            StubServer.start();
        }
    }

    @Test
    public void protocolRelativeThumbnailKeepsItsHost() {
        // A URL starting with // gets http: put in front and keeps its own host.
        assertEquals("http://cdn.epg-host.example/thumbs/1.png", HttpRequester.getThumbnailUrl("//cdn.epg-host.example/thumbs/1.png"));
    }

    @Test
    public void sessionCookiesAreKeptSentAndResetByTheServer() {
        assertFalse(HttpRequester.haveCookies());
        login(DEMO, "demo1234");
        assertTrue(HttpRequester.haveCookies());
        // The profile goes with the cookies: the Kids profile's menu leaves items out.
        long all = available(body(HttpRequester::requestInstanceInfo));
        HttpRequester.setUserProfileId("2");
        // With profile 2 set, fewer menu items are available than with no profile.
        assertTrue(available(body(HttpRequester::requestInstanceInfo)) < all);
        HttpRequester.setUserProfileId("");
        int[] cleanups = {0};
        // Counts how often HttpRequester reports that it cleaned its cookies.
        HttpRequester.setCookiesCleanupListener(() -> cleanups[0]++);
        StubServer.reset();
        // After reset the server no longer knows the session, so requestUser gets 401 and the
        // cleanup listener runs once.
        assertEquals(401, call(HttpRequester::requestUser).code());
        assertEquals(1, cleanups[0]);
        HttpRequester.cleanCookies();
        assertFalse(HttpRequester.haveCookies());
    }

    private static long available(Instance instance) {
        return instance.instanceInfo.menu_items.stream().filter(m -> m.available).count();
    }

    @Test
    public void parseDefaultErrorReadsTheRefusalOnce() {
        Response<?> refused = call(cb -> HttpRequester.switchProfiles(cb, "3", "0000")).response;
        // The first parse reads the refused body; parsing the same response again with
        // parseNewUserError gives null, because the body was already read.
        assertEquals("false", HttpRequester.parseDefaultError(refused).status);
        assertNull(HttpRequester.parseNewUserError(refused));
        // A null response parses to null.
        assertNull(HttpRequester.parseDefaultError(null));
        FormUserData form = new FormUserData();
        form.name = "X";
        form.email = "not-an-address";
        form.password = "secret99";
        Response<?> invalid = call(cb -> HttpRequester.submitNewUser(cb, form, null)).response;
        // A malformed email comes back as a field error under errors.user.email.
        assertEquals("is invalid", HttpRequester.parseNewUserError(invalid).errors.user.email.get(0));
    }
}
