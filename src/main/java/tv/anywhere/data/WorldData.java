/*
 * Keeps the world catalogue JSON and hands out World views of it by position or by world code.
 * UpdateData copies the ordered codes from "world.info.list"; World objects are built lazily from
 * "world.info.map" on first lookup and cached by code. UpdateChannel then has each listed world
 * collect, once, the codes of channels whose world matches its own.
 */
package tv.anywhere.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.HashMap;

import tv.obsavo.framework.JSONWrapper;
import tv.obsavo.framework.JSONWrapperArray;

public class WorldData {
    public JSONWrapper jsonInfo = null;

    /**
     * Null until a non-null JSON is supplied; the getters treat null as an empty catalogue.
     */
    ArrayList<String>  worldList = null;
    /**
     * Cache of World views keyed by code; UpdateData does not clear it, so worlds looked up before
     * an update keep their old JSON and channel lists.
     */
    HashMap<String, World> worldMap = new HashMap<String, World>();
    
    public WorldData( final JSONWrapper json ) {
        UpdateData( json );
    }
    
    public boolean isReady(){
        return jsonInfo != null;
    }
    
    /**
     * A null argument is ignored and keeps the previous data; otherwise the code list is rebuilt
     * from scratch.
     */
    public void UpdateData( final JSONWrapper json ){
        if ( json != null ){
            jsonInfo = json;
            final JSONWrapperArray world_info_list = jsonInfo.getArray( "world.info.list" );
            worldList = new ArrayList<String>();
            for ( int i = 0; i < world_info_list.length(); i++ ) {
                worldList.add( world_info_list.getString( i ) );
            }//for
        }//if
    }
    
    public void UpdateChannel(  final ChannelList list ){
        for( int i = 0; i< getWorldCount(); i++ ){
            final World world = getWorld( i );
            world.UpdateChannels( list );
        }
    }
    
    public JSONWrapper getJSON(){
        return  jsonInfo;
    }
    
    public int getWorldCount(){
        return worldList == null ? 0 : worldList.size();
    }
    
    public String getWorldCode( final int index ){
        return worldList == null ? "" : worldList.get( index );
    }
    public World getWorld( final int index  ){
        return  getWorld( getWorldCode( index ) );
    }
    
    /**
     * On a cache miss, a World is built only when "world.info.map" exists; an unknown code still
     * yields a cached World whose JSON may be null.
     */
    public World getWorld( final String word_code  ){
        World world = worldMap.get( word_code );
        if ( world == null && jsonInfo != null ){
            final JSONWrapper worldmap =  jsonInfo.getObject( "world.info.map" );
            if ( worldmap == null ) {
                world = null;
            }else{
                world = new World( worldmap.getObject( word_code ) );
                worldMap.put( word_code, world );
            }//if
        }//if
        return world;
    }
    public class World{
        JSONWrapper jsonWorld = null;
        ArrayList<String>  channelCodes = null;
        public World( JSONWrapper world ){
            jsonWorld = world;
        }
        
        /**
         * Fills channelCodes only on the first call. Later calls keep the first result, even if a
         * different ChannelList is passed.
         */
        public void UpdateChannels( ChannelList channelList  ){
            if ( channelCodes == null ){
                channelCodes =  new ArrayList<String>();
                final String world_code = getWorldCode();
                ArrayList<ChannelList.ChannelData> list = channelList.getListAll();
                for ( int i = 0; i < list.size(); i++ ){
                    ChannelList.ChannelData channel = list.get( i );
                    if ( channel.msChannelWorld.equalsIgnoreCase(  world_code ) ){
                        channelCodes.add( channel.msChannelCode );
                    }//if
                }
            }//if
        }
        public String getName( final String lang ) {
            return jsonWorld.getString( "name", lang );
        }

        /**
         * Parses "r,g,b" decimal text, e.g. "255,128,0" gives Color.rgb(255,128,0); with no JSON
         * it returns opaque white.
         */
        public int getColor() {
            if ( jsonWorld == null ) return 0xFFFFFFFF;
            final String cc[] = jsonWorld.getString( "color" ).split( "," );
            return Color.rgb( Integer.parseInt( cc[0] ), Integer.parseInt( cc[1] ), Integer.parseInt( cc[2] ) );
        }
        public int getChannelCount(){
            return channelCodes == null ? 0 : channelCodes.size();
        }
        /**
         * Valid only after UpdateChannels has run; before that, channelCodes is null.
         */
        public String  getChannelCode( int index ){
            return channelCodes.get( index );
        }
        
        public String getWorldCode(){
            return jsonWorld.getString( "world_code" );
        }
    }
    
    
}
