/*
 * Reads M3U playlist text, cuts it into entries at each "#EXTINF:" marker, pulls out each entry's
 * name, stream URL, logo, group and leading attribute text, and stores every entry that has a
 * recognised URL scheme as a channel row through ChannelTableControler. walkdir finds .m3u files
 * on external storage, registers each as a playlist row with M3UTableController and parses it with
 * parseFile. The read methods load playlists and channels back from the tables and filter them
 * with isHidden, which checks the parental_control preference. State shared across calls includes
 * the static EXT_URL and currentUrl, the favorite list reloaded on every parse, and, for
 * parseString, the static MainActivity.categories and progress views.
 */
package com.midetix.livestream.iptv;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;

public class M3UParser {
	/**
	 * Not final: each entry resets it to "http" and the scheme search may change it, so it holds
	 * the scheme of the last entry parsed by any instance.
	 */
	private static String EXT_URL = "http";
	private static final String EXT_URL2 	 = "rtmp";
	private static final String EXT_M3U 	 = "#EXTM3U";
	private static final String EXT_INF 	 = "#EXTINF:";
	private static final String EXT_GROUP 	 = "group-title";
	private static final String EXT_LOGO 	 = "tvg-logo";
	private static final String EXT_PLAYLIST_NAME 	= "#PLAYLIST";
	List<M3UPlaylist> m3UPlaylists = new ArrayList<M3UPlaylist>();
	/**
	 * Static, so it holds the URL of the last channel stored by any instance.
	 */
	static String currentUrl;
	int progressStatus=0;
	private final Context mContext;
	static final File externalStorage = Environment.getExternalStorageDirectory();
	/**
	 * Appending "" leaves the path unchanged, so this is the root of external storage.
	 */
	public static final File dir = new File(externalStorage.getPath() + "");
	private static final String textPath = dir.getPath() + "/livestreamfav.m3u";
	/**
	 * Emptied and refilled from the favourites file at the start of each parse.
	 */
	private List<String> favorite = new ArrayList<String>();
	List<M3UItem> playlistItems = new ArrayList<M3UItem>();
	List<PlaylistItem> playlistItemsHeader = new ArrayList<PlaylistItem>();
	/**
	 * One shared instance, reused as the "No history" placeholder each time
	 * getPlaylistStreamHistory finds no rows.
	 */
	PlaylistItem playlistItemHeader = new PlaylistItem();
	EPGParser parserEPG;
	public M3UParser(Context context){
		this.mContext = context;
		parserEPG = new EPGParser(mContext);
	}



    // convert InputStream to String
	public String convertStreamToString(InputStream is) {
	    try {
	        // The "\A" delimiter matches only at the start of input, so next() returns the whole
	        // stream as one token; an empty stream has no token and throws NoSuchElementException,
	        // which becomes "".
	        return new Scanner(is).useDelimiter("\\A").next();
	    } catch (NoSuchElementException e) {
	        return "";
	    }
	}


    public List<EPGMasterItem> getEPGMaster(){
	    return new EPGTableController(mContext).read();
    }
	/**
	 * With "yes" the storage is scanned and the returned Playlist holds null items. Otherwise
	 * stored local playlists are read, and the visible ones, collected in playlistItemsHeader, are
	 * returned.
	 */
	public Playlist getLocalPlaylists(String listSystem, String isHiddenContent, String xmltvUrl, int m3uId){
        // Cleared first so repeated calls do not add the same playlists again.
        playlistItemsHeader.clear();
		List<PlaylistItem> playlistLocalItems = null;
		Playlist playlistLocal = new Playlist();

		// On this path the returned Playlist never has its items set; the scan stores its results
		// in the tables and in playlistItems.
		if(listSystem.equals("yes")){
			walkdir(Environment.getExternalStorageDirectory(),isHiddenContent);
			//parse epg
			if(!xmltvUrl.equals("")) {
                // The EPG is fetched only when a non-empty XMLTV address is given.
                parserEPG.parseString(xmltvUrl, m3uId, false);
            }
		}
		else {
			playlistLocalItems = new M3UTableController(mContext).read(1);

			for(int pos=0;pos<playlistLocalItems.size();pos++){
				PlaylistItem item = new PlaylistItem();
                item.setIslocal(1);
				item.setId(playlistLocalItems.get(pos).getId());
				item.setName(playlistLocalItems.get(pos).getName());
				item.setUrl(playlistLocalItems.get(pos).getUrl());
				item.setIsvisible(playlistLocalItems.get(pos).getIsvisible());
                // An item is kept when isHidden returns true, which happens unless hidden content
                // is "false" and parental control marks the URL as blocked.
                if(isHidden(playlistLocalItems.get(pos).getUrl(),isHiddenContent, "playlist")){
				    playlistItemsHeader.add(item);
                }
			}
			playlistLocal.setPlaylistItems(playlistItemsHeader);

		}
		return playlistLocal;
	}

	public void getPlaylist(Integer m3uId, String hiddenContent, Boolean isFav, Boolean isForceIcon, int epgmode){
		M3UPlaylist playlist = new M3UPlaylist();
        EPG epgxml = new EPG();


		String extraSorting = "";
		// Only the "false" mode adds the visibility filter and the numeric channel ordering; any
		// other value lists all channels of the playlist in table order.
		if(hiddenContent.equals("false")){
			extraSorting = " and channel_isvisible=1 order by cast(channel_number as long)";
		}

		String query="select channel_id,m3u_id,channel_number, channel_name,channel_url,channel_icon,channel_category, channel_timewatched,channel_isfavorite,channel_isvisible,channel_ishistory,channel_iscurr from CHANNELS where m3u_id="+m3uId+extraSorting;
		if(isFav){
		    // The favourites query ignores m3uId and hiddenContent. channel_number is the item's
		    // rank by name among favourites: the count of favourites whose name sorts at or before
		    // it, so names A, B, C get 1, 2, 3.
		    query = "select channel_id,m3u_id,(SELECT COUNT(*) FROM CHANNELS b WHERE channel_isfavorite=1 and a.channel_name>=b.channel_name order by channel_name) as channel_number, channel_name,channel_url,channel_icon,channel_category, channel_timewatched,channel_isfavorite,channel_isvisible,channel_ishistory,channel_iscurr from CHANNELS a where channel_isfavorite=1 order by channel_name";
        }

		// Builds the EPG cutoff: same hour, minute zeroed, one day later. For example 14:37
		// becomes 14:00 on the next day; seconds and milliseconds are not reset.
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
		cal.set(Calendar.MINUTE, 0);
		cal.add(Calendar.DAY_OF_YEAR, 1);
		Date dateToday = new Date(cal.getTimeInMillis());


		// The results are not returned here; the method only passes the query, flags and cutoff in
		// milliseconds to the channel controller.
		new ChannelTableControler(mContext).getM3uwithEPG(query, isForceIcon, epgmode, dateToday.getTime(), isFav);


	}

	public Playlist getPlaylistStreamHistory(String isHiddenContent){
		Playlist playlistWatched = new Playlist();

		List<PlaylistItem> historyItems = new ArrayList<PlaylistItem>();
		List<PlaylistItem> allplaylistItems =new M3UTableController(mContext).read(0);

		for(int pos=0;pos<allplaylistItems.size();pos++){
			if(isHidden(allplaylistItems.get(pos).getUrl(),isHiddenContent, "playlist")){
				historyItems.add(allplaylistItems.get(pos));
				Log.d("fakfakkk","adding");
			}


		}

		// The placeholder is added only when the table returned no rows; if rows exist but all are
		// filtered out, the list is empty.
		if(allplaylistItems.size()==0) {
			playlistItemHeader.setName("No history");
			playlistItemHeader.setUrl("");
			playlistItemHeader.setIsvisible(1);
			playlistItemHeader.setIslocal(0);
			playlistItemHeader.setId(0);

			historyItems.add(playlistItemHeader);
		}

		playlistWatched.setPlaylistItems(historyItems);
		return playlistWatched;
	}

	public M3UPlaylist getVideoStreamHistory(String isForceIcon){
		M3UPlaylist playlistWatched = new M3UPlaylist();

		List<M3UItem> playlistItems = new ArrayList<M3UItem>();
		if(playlistItems.size()==0) {
			M3UItem playlistItemHeaderWatched = new M3UItem();
			playlistItemHeaderWatched.setItemHistory(1);
			playlistItemHeaderWatched.setItemIcon("");
			playlistItemHeaderWatched.setItemName("No history");
			playlistItemHeaderWatched.setItemUrl("");
			playlistItemHeaderWatched.setItemId(0);
			playlistItemHeaderWatched.setItemVisible(1);
			playlistItems.add(playlistItemHeaderWatched);
		}
		playlistWatched.setPlaylistItems(playlistItems);
		return playlistWatched;
	}

	public Boolean isHidden(String url, String mode, String hiddenOfPlaylist)
    {
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        Boolean parentalControl = defaultSharedPreferences.getBoolean("parental_control", true);
		// Defaults to visible, and the parental_control preference defaults to true when unset.
		// Only mode "false" with parental control on consults a table. "playlist" selects the M3U
		// table; any other value selects the channel table.
		Boolean result = true;
		if(mode.equals("false"))
        {
			if(parentalControl){
				if(hiddenOfPlaylist.equals("playlist")) {
					result = new M3UTableController(mContext).isBlocked(url);
				} else {
					result = new ChannelTableControler(mContext).isBlocked(url);
				}
			}
		}
		return result;
	}

	public void parseFile(int m3uId, InputStream is, String hiddenContent, Boolean isForceIcon) throws FileNotFoundException {

		// Existing channels of this playlist are deleted first, so a reparse replaces them instead
		// of adding duplicates.
		new ChannelTableControler(mContext).delete("m3u_id", m3uId);

		String readmystring = convertStreamToString(is);

		// Splitting on "#EXTINF:" leaves the "#EXTM3U" header in the first piece and one channel
		// per later piece, such as "-1 tvg-logo=... group-title=...,BBC" followed by a newline and
		// the stream URL.
		String[] line= readmystring.split(EXT_INF);

		// The favourites are only stored in the field; this method does not use them again. A read
		// failure is logged and parsing continues.
		try {
			favorite.clear();
			if(new File(textPath).exists())
			{
				BufferedReader buffreader = new BufferedReader(new FileReader(textPath));
				String linefav = "";
				while ((linefav = buffreader.readLine()) != null) {
					favorite.add(linefav);
				}
				buffreader.close();
			}

		} catch (Exception e) {
			Log.e("fakfak",e.getMessage());
		}
		int no= 0;
		for(int i=0;i<line.length;i++){
			String channelInfo = line[i];
			// Pieces of length 0 or 1 are skipped, such as the empty first piece when the text
			// begins with "#EXTINF:".
			if(channelInfo.length()>1){

				if(channelInfo.contains(EXT_M3U) && channelInfo.contains(EXT_PLAYLIST_NAME)){

					int playlistNamePos=channelInfo.indexOf(EXT_PLAYLIST_NAME);
					channelInfo.substring(EXT_M3U.length(), playlistNamePos);
					channelInfo.substring(playlistNamePos+EXT_PLAYLIST_NAME.length()).replace(":","");
				}

				M3UItem currentChannel = new M3UItem();


				String [] arrayContent = channelInfo.split(",");

				/* row holding name and url, row holding the attributes */
				int channelNamePos=1;
				int channelInfoPos=0;
				// With three or more comma parts, part 1 holds the attributes and part 2 the name
				// and URL; later parts are ignored. With two parts they are parts 0 and 1. With
				// one part the entry is skipped below.
				if(arrayContent.length>2){
					channelNamePos=2;
					channelInfoPos=1;
				} else {
					channelNamePos=1;
					channelInfoPos=0;
				}
				// Reset because the static field still holds the previous entry's scheme.
				EXT_URL = "http";

				if(1< arrayContent.length) {
					String channelName = arrayContent[channelNamePos];
					String channelInfoRow = arrayContent[channelInfoPos];
					// fall through the known schemes until one is found in the row
					if (channelName.indexOf(EXT_URL) < 0)
					{
						EXT_URL = "rtmp";
					}
					if (channelName.indexOf(EXT_URL) < 0)
					{
						EXT_URL = "mms";
					}
					if (channelName.indexOf(EXT_URL) < 0)
					{
						EXT_URL = "rtsp";
					}
					if (channelName.indexOf(EXT_URL) < 0)
					{
						EXT_URL = "p2p";
					}
					if (channelName.indexOf(EXT_URL) < 0)
					{
						EXT_URL = "udp";
					}

					String imgUrl = "";
					String imgUrlTemp = "";

					String timestamp = "";

					// Text before tvg-logo, with colons and newlines removed, becomes the
					// duration. After the key, '=', quotes and newlines are removed and the rest
					// is cut where group-title starts: ' tvg-logo="x.png" group-title="News"'
					// gives '="x.png" group-title="News"', then 'x.png group-titleNews', then
					// 'x.png ' with its trailing space.
					if (channelInfoRow.contains(EXT_LOGO)) {

						int verticalIndex = channelInfoRow.indexOf(EXT_LOGO);
						timestamp = channelInfoRow.substring(0, verticalIndex).replace(":", "").replace("\n", "");
						imgUrlTemp = channelInfoRow.substring(verticalIndex + EXT_LOGO.length());
						String imgUrlTempUnFormated = imgUrlTemp.replace("=", "").replace("\"", "").replace("\n", "");
						if (imgUrlTempUnFormated.length() > 0 && imgUrlTempUnFormated.indexOf(EXT_GROUP) > 0) {
							imgUrl = imgUrlTempUnFormated.substring(0, imgUrlTempUnFormated.indexOf(EXT_GROUP));
						} else {
							imgUrl = imgUrlTempUnFormated;
						}
						currentChannel.setItemIcon(imgUrl);
						currentChannel.setItemDuration(timestamp);

					}

					//key=value
					String category = "";
					// After the key, '="' is removed and the value ends at the next quote:
					// 'group-title="News"' gives 'News"' and then 'News'. Without a closing quote
					// the rest of the row is used. An entry with no group-title is filed as "Not
					// Categorized".
					if (channelInfoRow.contains(EXT_GROUP)) {

						int verticalIndex = channelInfoRow.indexOf(EXT_GROUP);
						String groupUnFormated = channelInfoRow.substring(verticalIndex + EXT_GROUP.length()).replace("=\"", "");
						category = groupUnFormated.replace("\n", "");
						if (groupUnFormated.contains("\"")) {
							category = groupUnFormated.substring(0, groupUnFormated.indexOf("\"")).replace("\n", "");
						}
						currentChannel.setItemCategory(category);

					} else {
						category = "Not Categorized";
						currentChannel.setItemCategory(category);
					}

					// The URL runs from the scheme to the end of the piece, with newlines and
					// carriage returns removed. The trimmed text before it is the name, so "BBC",
					// a newline and an http URL give the name "BBC". The counter rises only for
					// stored entries, so channel numbers run 1, 2, 3 with no gaps.
					if (channelName.contains(EXT_URL)) {
						currentUrl = channelName.substring(channelName.indexOf(EXT_URL)).replace("\n", "").replace("\r", "");
						no++;
						String tempChannelName = channelName.substring(0, channelName.indexOf(EXT_URL)).replace("\n", "");
						currentChannel.setItemNumber(String.valueOf(no));
						currentChannel.setItemName(tempChannelName.trim());
						currentChannel.setItemUrl(currentUrl);
						currentChannel.setItemFavorite(0);
						currentChannel.setItemM3uId(m3uId);

						currentChannel.setItemNumber(String.valueOf(no));
						currentChannel.setItemName(tempChannelName.trim());
						currentChannel.setItemUrl(currentUrl);
						currentChannel.setItemIcon(imgUrl);
						currentChannel.setItemCategory(category);
						currentChannel.setItemTimeWatched(0);
						currentChannel.setItemFavorite(0);
						// The duration is set to "" here, replacing any value taken from the text
						// before tvg-logo.
						currentChannel.setItemDuration("");
						currentChannel.setItemVisible(1);
						currentChannel.setItemHistory(0);
						currentChannel.setItemCurPlay(0);
						new ChannelTableControler(mContext).create(currentChannel);
					}
				}
			}
		}
	}

	public void parseString(final Integer m3uId, String readmystring, final String localPlaylist) {
		// The delete runs only when channels already exist for this playlist.
		if(new ChannelTableControler(mContext).exists(m3uId, "m3u_id", String.valueOf(m3uId))) {
			new ChannelTableControler(mContext).delete("m3u_id", m3uId);
		}
		String[] line= readmystring.split(EXT_INF);
		// Rebuilt on every call, in first-seen order and without duplicates.
		MainActivity.categories.clear();

		int no= 0;

		try {
			favorite.clear();
			if(new File(textPath).exists())
			{
				BufferedReader buffreader = new BufferedReader(new FileReader(textPath));
				String linefav = "";
				while ((linefav = buffreader.readLine()) != null) {
					favorite.add(linefav);
				}
				buffreader.close();
			}

		} catch (Exception e) {
			Log.e("fakfak",e.getMessage());
		}

		for(int i=0;i<line.length;i++){
			String channelInfo = line[i];

			// The progress bar and text are hidden as soon as the loop reaches the last piece,
			// before that piece is processed.
			if(i==line.length-1){
					MainActivity.progressBar.setVisibility(View.GONE);
					MainActivity.textView.setVisibility(View.GONE);
			}
			if(channelInfo.length()>1){

				if(channelInfo.contains(EXT_M3U) && channelInfo.contains(EXT_PLAYLIST_NAME)){

					int playlistNamePos=channelInfo.indexOf(EXT_PLAYLIST_NAME);
					channelInfo.substring(EXT_M3U.length(), playlistNamePos);
					channelInfo.substring(playlistNamePos+EXT_PLAYLIST_NAME.length()).replace(":","");

				}

				M3UItem currentChannel = new M3UItem();


				String [] arrayContent = channelInfo.split(",");

				/* row holding name and url, row holding the attributes */
				int channelNamePos=1;
				int channelInfoPos=0;
				if(arrayContent.length>2){
					channelNamePos=2;
					channelInfoPos=1;
				} else {
					channelNamePos=1;
					channelInfoPos=0;
				}
				EXT_URL = "http";
				if(1< arrayContent.length) {

				String channelName = arrayContent[channelNamePos];

				String channelInfoRow = arrayContent[channelInfoPos];
				// fall through the known schemes until one is found in the row
				if (channelName.indexOf(EXT_URL) < 0)
				{
					EXT_URL = "rtmp";
				}
				if (channelName.indexOf(EXT_URL) < 0)
				{
					EXT_URL = "mms";
				}
				if (channelName.indexOf(EXT_URL) < 0)
				{
					EXT_URL = "rtsp";
				}
				if (channelName.indexOf(EXT_URL) < 0)
				{
					EXT_URL = "p2p";
				}
				if (channelName.indexOf(EXT_URL) < 0)
				{
					EXT_URL = "udp";
				}

				String imgUrl = "";
				String imgUrlTemp = "";

				String timestamp = "";

				if (channelInfoRow.contains(EXT_LOGO)) {

					int verticalIndex = channelInfoRow.indexOf(EXT_LOGO);
					timestamp = channelInfoRow.substring(0, verticalIndex).replace(":", "").replace("\n", "");
					imgUrlTemp = channelInfoRow.substring(verticalIndex + EXT_LOGO.length());
					String imgUrlTempUnFormated = imgUrlTemp.replace("=", "").replace("\"", "").replace("\n", "");
					if (imgUrlTempUnFormated.length() > 0 && imgUrlTempUnFormated.indexOf(EXT_GROUP) > 0) {
						imgUrl = imgUrlTempUnFormated.substring(0, imgUrlTempUnFormated.indexOf(EXT_GROUP));
					} else {
						imgUrl = imgUrlTempUnFormated;
					}

				}

				//key=value
				String category = "";
				if (channelInfoRow.contains(EXT_GROUP)) {

					int verticalIndex = channelInfoRow.indexOf(EXT_GROUP);
					String groupUnFormated = channelInfoRow.substring(verticalIndex + EXT_GROUP.length()).replace("=\"", "");
					category = groupUnFormated.substring(0).replace("\n", "");
					if(groupUnFormated.contains("\"")) {
						// Unlike parseFile, '=' is also removed from the group name here.
						category = groupUnFormated.substring(0, groupUnFormated.indexOf("\"")).replace("\n", "").replace("=", "");
					}
					// A group is added only if no equal name is already listed; the comparison is
					// exact and case-sensitive.
					Boolean hasCategory = false;
					for(int catStringIndex = 0; catStringIndex < MainActivity.categories.size(); catStringIndex++) {
						if (MainActivity.categories.get(catStringIndex).equals(category)){
							hasCategory = true;
						}
					}
					if(hasCategory==false) {
						MainActivity.categories.add(category);
					}

				} else {
					category = "Not Categorized";
					Boolean hasCategory = false;
					for(int catStringIndex = 0; catStringIndex < MainActivity.categories.size(); catStringIndex++) {
						if (MainActivity.categories.get(catStringIndex).equals(category)){
							hasCategory = true;
						}
					}
					if(hasCategory==false) {
						MainActivity.categories.add(category);
					}
				}

				if (channelName.contains(EXT_URL)) {
					currentUrl = channelName.substring(channelName.indexOf(EXT_URL)).replace("\n", "").replace("\r", "");
					no++;
					String tempChannelName = channelName.substring(0, channelName.indexOf(EXT_URL)).replace("\n", "");

					currentChannel.setItemM3uId((m3uId));
					currentChannel.setItemNumber(String.valueOf(no));
					currentChannel.setItemName(tempChannelName.trim());
					currentChannel.setItemUrl(currentUrl);
					currentChannel.setItemIcon(imgUrl);
					currentChannel.setItemCategory(category);
					currentChannel.setItemTimeWatched(0);
					currentChannel.setItemFavorite(0);
					// Unlike parseFile, the text before tvg-logo is kept as the duration.
					currentChannel.setItemDuration(timestamp);
					currentChannel.setItemVisible(1);
					currentChannel.setItemHistory(0);
					currentChannel.setItemCurPlay(0);
					new ChannelTableControler(mContext).create(currentChannel);
				}
				}
			}
		}
	}

	/**
	 * Rewrites livestreamlists.txt, which holds one "name,url" line per list. Any existing line
	 * equal to the new entry is dropped, as are lines without a comma and lines whose second field
	 * names a file that no longer exists. The new entry is written last. If the file is missing,
	 * it is created holding only the new entry.
	 */
	void updatePlaylistList(String str_listname, String str_listurl) throws IOException
	{
		String separatorline = "\n";
		StringBuilder ToSave = new StringBuilder();
		String textToSave = str_listname+","+ str_listurl;
		OutputStreamWriter file;

		final String listUrl = dir.getPath() + "/livestreamlists.txt";

		if(new File(listUrl).exists()) {
			BufferedReader buffreader = new BufferedReader(new FileReader(listUrl));
			String line = "";

			while ((line = buffreader.readLine()) != null) {

				if(line.equals(textToSave))
					continue;

				// keep only entries whose playlist file still exists
				if(line.split("\\,").length>1) {
					// "\\," is an escaped comma, which splits the same way as a plain comma; part
					// 1 is read as the playlist file path.
					if (new File(line.split("\\,")[1]).exists()) {
						ToSave.append(line).append(separatorline);
					}
				}

			}
			buffreader.close();
			ToSave.append(textToSave).append(separatorline);
			file = new FileWriter(listUrl);

		}
		else
		{
			ToSave.append(textToSave).append(separatorline);
			file = new FileWriter(listUrl);
		}


		file.write(ToSave.toString());
		file.flush();
		file.close();
	}

	/**
	 * Walks the tree depth-first. Each .m3u file whose name does not contain "livestreamfav" gets
	 * a playlist row, visible only when isHidden returns true, and its channels are then parsed
	 * into the tables.
	 */
	public void walkdir(File dir, String isHidden) {
		File listFile[] = dir.listFiles();

		if (listFile != null) {
			for (int i=0; i < listFile.length; i++) {
				M3UItem mItem = new M3UItem();
				if (listFile[i].isDirectory()) {
					walkdir(listFile[i],isHidden);
				}
				else {
					if(listFile[i].getName().endsWith(".m3u")) {
						mItem.setItemDuration("");
						mItem.setItemIcon("");
						mItem.setItemName(listFile[i].getName());
						mItem.setItemUrl(listFile[i].getPath());


						try {
							// The favourites file is skipped before any row is created for it.
							if(listFile[i].getName().contains("livestreamfav"))
								continue;

							int isVisible = 0;
						   if(isHidden(listFile[i].getPath(),isHidden, "playlist")) {
						   	   playlistItems.add(mItem);
						       isVisible=1;
						   }

                            PlaylistItem currentPlaylistItem = new PlaylistItem();
                            currentPlaylistItem.setIslocal(1);
                            currentPlaylistItem.setIsvisible(isVisible);
                            currentPlaylistItem.setName(listFile[i].getName());
                            currentPlaylistItem.setUrl(listFile[i].getAbsolutePath());
                            currentPlaylistItem.setIscur(0);
                            currentPlaylistItem.setInput_date(new Date().getTime());

                            // The id returned by create links the channels parsed next to this
                            // playlist row.
                            int m3uId = new M3UTableController(mContext).create(currentPlaylistItem);

							File m3uFile = new File(listFile[i].getAbsolutePath());
							if (m3uFile.exists()) {
								FileInputStream m3uStream = new FileInputStream(m3uFile);
								// Parsed with hidden content "false" and icons not forced;
								// parseFile first clears any channels already stored under this
								// id.
								parseFile(m3uId, m3uStream, "false", false);
								m3uStream.close();
                                // EPG programmes stored under this id are removed once its
                                // channels are in place.
                                new ProgramsTableController(mContext).deleteEPGByM3uID(m3uId);
							}

						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
}
