/*
 * Holds series-level totals as Gson maps them from JSON keys: the series name, the summed viewed
 * seconds and content seconds, the number of items, this item's position, a pass flag and the
 * goods identifiers.
 */
package fensaza.player.data;

import com.google.gson.annotations.SerializedName;

public class SeriesInfoData {
    @SerializedName("series_goodsname_nm")
    public String seriesName;
    @SerializedName("series_view_sec_sum")
    public int seriesViewSecSum;
    @SerializedName("series_contents_sec_sum")
    public int seriesContentsSecSum;
    @SerializedName("total_series_cnt")
    public int totalSeriesCount;
    @SerializedName("this_goods_current_cnt")
    public int currentContentsCount;
    @SerializedName("series_min_pass")
    public String seriesMinimumPassYn;
    @SerializedName("goods_id")
    public String goodsId;
    @SerializedName("se_goods_id")
    public String seGoodsId;
}
