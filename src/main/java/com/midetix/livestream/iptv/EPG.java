/*
 * Holds a parsed programme guide: its name, a space-separated parameter string and a list of
 * per-channel EPGItems. For a given playlist it builds new EPGItems whose title, start, stop,
 * description and duration lists are fresh copies of a matched guide entry. getepgItemsCategory
 * matches by channel number and getepgItemsFavorite by channel name. setEpgItems and setEpgParams
 * must be called before the methods that read those fields.
 */
package com.midetix.livestream.iptv;

import java.util.ArrayList;
import java.util.List;

class EPG extends ArrayList<EPGItem>{
    private List<EPGItem> epgItems;
    private String epgName;
    private String epgParams;

    List<EPGItem> getEpgItems() {
        return epgItems;
    }

    public String getEpgName() {
        return epgName;
    }

    public String getEpgParams() {
        return epgParams;
    }

    /**
     * Returns the text after the first occurrence of param in the first space-separated token
     * containing it, with every '=' removed, or an empty string if no token does; e.g. params
     * 'tvg-shift=2 x=1' with param 'tvg-shift' give '2'. Matching is by substring, so 'shift'
     * would match the same token.
     */
    public String getSingleParameter(String param) {
        String res="";
        String[] newparams=epgParams.split(" ");
        for (String parms : newparams) {
            if (parms.contains(param)) {
                int start=parms.indexOf(param)+param.length();
                res=parms.substring(start).replace("=","");
                break;
            }
        }
        return res;
    }

    List<EPGItem> getepgItemsCategory(List<M3UItem> playlistItems) {
        List<EPGItem> customEPGItems= new ArrayList<>();
        // Two-step lookup: a playlist item numbered n picks guide entry n-1, and that entry's own
        // item number m picks entry m-1, whose data is copied; e.g. item '3' reaches entry 2,
        // which holds '5', so entry 4 is copied. Items failing either bound check are skipped, so
        // the result can be shorter than the playlist and need not line up with it by position; a
        // non-numeric number throws NumberFormatException.
        for (int i = 0; i < playlistItems.size(); i++) {
            String channel=playlistItems.get(i).getItemNumber();
            if (Integer.parseInt(channel)-1<epgItems.size()) {
                int epgCurChannel = Integer.parseInt(epgItems.get(Integer.parseInt(channel)-1).getItemNumber());
                if (epgCurChannel - 1 < epgItems.size()) {
                    EPGItem tempItem=new EPGItem();
                    List<String> items=new ArrayList<>();
                    List<Long> itemsStart=new ArrayList<>();
                    List<Long> itemsStop=new ArrayList<>();
                    List<String> itemsDesc=new ArrayList<>();
                    List<Integer> itemsDuration=new ArrayList<>();
                    items.addAll(epgItems.get(epgCurChannel - 1).getItemTitle());
                    itemsStart.addAll(epgItems.get(epgCurChannel - 1).getItemStart());
                    itemsStop.addAll(epgItems.get(epgCurChannel - 1).getItemStop());
                    itemsDesc.addAll(epgItems.get(epgCurChannel - 1).getItemDesc());
                    itemsDuration.addAll(epgItems.get(epgCurChannel - 1).getItemDuration());
                    tempItem.setItemNumber(String.valueOf(epgCurChannel));
                    tempItem.setItemTitle(items);
                    tempItem.setItemChannel(epgItems.get(epgCurChannel - 1).getItemChannel());
                    tempItem.setItemDesc(itemsDesc);
                    tempItem.setItemStart(itemsStart);
                    tempItem.setItemStop(itemsStop);
                    tempItem.setItemDuration(itemsDuration);
                    customEPGItems.add(tempItem);
                }
            }
        }
        return customEPGItems;
    }

    List<EPGItem> getepgItemsFavorite(List<M3UItem> filteredPlaylistItems, M3UPlaylist tempPlaylist) {
        List<EPGItem> customEPGItems= new ArrayList<>();
        int pos = -1;
        for (int i = 0; i < filteredPlaylistItems.size(); i++){
            // Spaces and underscores are dropped and case lowered, then the first guide entry
            // whose lowercased channel occurs inside that string matches; e.g. 'BBC_One HD'
            // becomes 'bbconehd' and matches channel 'bbcone', while a guide channel containing a
            // space cannot match.
            String channel=filteredPlaylistItems.get(i).getItemName()
                    .replace(" ","")
                    .replace("_","")
                    .toLowerCase();
            Boolean channelFound=false;
            for (int j = 0; j < epgItems.size(); j++) {
                if (channel.contains(epgItems.get(j).getItemChannel().toLowerCase())) {
                    channelFound=true;
                    pos=j;
                    break;
                }
            }
            List<String> items=new ArrayList<>();
            List<Long> itemsStart=new ArrayList<>();
            List<Long> itemsStop=new ArrayList<>();
            List<String> itemsDesc=new ArrayList<>();
            List<Integer> itemsDuration=new ArrayList<>();
            // An unmatched channel gets one placeholder programme with null start and stop, which
            // EPGAdapter skips when drawing. The result still holds one entry per filtered item,
            // in the same order.
            if (!channelFound) {
                items.add("Not Available");
                itemsStart.add(null);
                itemsStop.add(null);
                itemsDesc.add("Not Available");
                itemsDuration.add(0);
            } else {
                items.addAll(epgItems.get(pos).getItemTitle());
                itemsStart.addAll(epgItems.get(pos).getItemStart());
                itemsStop.addAll(epgItems.get(pos).getItemStop());
                itemsDesc.addAll(epgItems.get(pos).getItemDesc());
                itemsDuration.addAll(epgItems.get(pos).getItemDuration());
            }
            EPGItem tempItem=new EPGItem();
            tempItem.setItemNumber(String.valueOf(i));
            tempItem.setItemTitle(items);
            tempItem.setItemChannel(channel);
            tempItem.setItemDesc(itemsDesc);
            tempItem.setItemStart(itemsStart);
            tempItem.setItemStop(itemsStop);
            tempItem.setItemDuration(itemsDuration);
            customEPGItems.add(tempItem);
            // Index i is also used on tempPlaylist, so it needs at least as many items as the
            // filtered list, aligned by position.
            tempPlaylist.getPlaylistItems().get(i).setItemCurPlay(1);
        }
        return customEPGItems;
    }

    void setEpgItems(List<EPGItem> epgItems) {
        this.epgItems = epgItems;
    }

    public void setEpgName(String epgName) {
        this.epgName = epgName;
    }

    public void setEpgParams(String epgParams) {
        this.epgParams = epgParams;
    }
}
