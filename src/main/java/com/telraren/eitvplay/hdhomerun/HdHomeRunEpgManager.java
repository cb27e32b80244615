/*
 * Fetches program guides for the HDHomeRun channel list one channel at a time, caches them by
 * guide id, and turns a cached guide into the app's ProgramInfo list. requestEpg resets the cursor
 * and starts the chain. Each response or failure advances currentIndex and sends the next request,
 * so requests within one run never overlap. A failed channel simply has no entry, and
 * convertToChannelGuide returns an empty list for it.
 */
package com.telraren.eitvplay.hdhomerun;

import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.ProgramInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HdHomeRunEpgManager implements Callback {

    private static HdHomeRunEpgManager instance;
    private static String TAG = "HdHomeRunEpgManager";
    /**
     * Keyed by homerunGuideId; a later run overwrites entries but never removes them.
     */
    private Map<String, List<HomeRunGuide>> guideMap = new HashMap<>();
    private LinkedList<ChannelInfo> homeRunChannels;
    /**
     * Index of the channel whose request is in flight; onResponse uses it to key the result.
     */
    private int currentIndex;

    private HdHomeRunEpgManager() {
    }

    /**
     * Lazily creates the shared instance on the first call.
     */
    public static HdHomeRunEpgManager getInstance() {
        if (instance == null) {
            instance = new HdHomeRunEpgManager();
        }

        return instance;
    }

    public void requestEpg() {
        homeRunChannels = EitvApplication.getInstance().getHomeRunChannelList();
        currentIndex = 0;

        nextChannel();
    }

    public LinkedList<ProgramInfo> convertToChannelGuide(String homeRunGuideNumber) {
        LinkedList<ProgramInfo> list = new LinkedList<>();

        List<HomeRunGuide> guides = guideMap.get(homeRunGuideNumber);

        if (guides == null) {
            return list;
        }

        for (HomeRunGuide homeRunGuide : guides) {
            ProgramInfo programInfo = new ProgramInfo();
            // Every converted entry gets the same fixed id.
            programInfo.id = "homerunid";

            programInfo.name = homeRunGuide.name;
            programInfo.title = homeRunGuide.name;
            programInfo.description = homeRunGuide.description;
            programInfo.start = homeRunGuide.start_date;
            programInfo.end = homeRunGuide.end_date;

            list.add(programInfo);
        }

        return list;
    }

    // Requests the guide of the current channel; responses advance to the next one
    private void nextChannel() {
        // The chain stops once the index passes the last channel.
        if (currentIndex < homeRunChannels.size()) {
            HttpRequester.requestHomeRunGuide(this, homeRunChannels.get(currentIndex).homerunGuideId);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        // The guide is stored under the channel at currentIndex, which is the request just
        // answered because only one is outstanding.
        if (response.isSuccessful() && response.body() instanceof HomeRunGuide[]) {
            HomeRunGuide[] guideArray = ((HomeRunGuide[]) response.body());
            guideMap.put(homeRunChannels.get(currentIndex).homerunGuideId, Arrays.asList(guideArray));
        }

        currentIndex++;
        nextChannel();
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // A failed channel is skipped, so the remaining channels are still requested.
        currentIndex++;
        nextChannel();
    }
}
