/*
 * Builds a TVSPlayer by inflating the anywhere_player layout, adding it to the builder's container
 * when one was given, then inflating a VideoView from player_exo2 and installing it into the
 * layout's playerContainer. The VideoView receives the event handler and setting gathered by
 * PlayerBuilder before initialView runs. Any exception in this sequence is printed and build
 * returns null.
 */
package tv.obsavo.tvsstreaming.builder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.obsavo.R;
import tv.obsavo.data.ShareData;
import tv.obsavo.tvsstreaming.TVSPlayer;
import tv.obsavo.tvsstreaming.player.VideoView;

public class Exo2Builder extends PlayerBuilder
{
    public Exo2Builder(Context context) {
        super(context);
    }

    @Override
    public TVSPlayer build()
    {
        TVSPlayer player = null;
        try
        {
            LayoutInflater inflater = (LayoutInflater) ShareData.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the layout's root params are not applied here; addView
            // supplies the container's defaults.
            player = (TVSPlayer) inflater.inflate(R.layout.anywhere_player, null);
            if (viewContainer != null)
            {
                viewContainer.addView(player);
            }

            VideoView videoView = (VideoView) inflater.inflate(R.layout.player_exo2, null);
            player.setPlayer(videoView);

            videoView.setEventHandler(playerSetting.eventHandler);
            videoView.addToView((ViewGroup)player.findViewById(R.id.playerContainer));
            videoView.visibility(View.VISIBLE);
            videoView.initialView(playerSetting);
        }
        catch (Exception e)
        {
             e.printStackTrace();
             player = null;
        }
        return player;
    }
}
