/*
 * Holds one row of a content search result as Gson maps it from JSON, including paging data
 * (row_num, total_count) and three category levels with names. The category numbers arrive as
 * strings. The getCategory_no getters parse them to int with a fallback of -2, and the matching
 * setters turn ints back into strings. getCategoryString uses those parsed numbers to decide which
 * category names appear in a " > " path.
 */
package kr.co.fensaza.tourmaker.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TourSearchContentsData implements Serializable {
    /**
     * Position of this row in the result list, as sent in row_num.
     */
    @SerializedName("row_num")
    public int rowNum;
    @SerializedName("company_seq")
    public int companySeq;
    @SerializedName("contract_no")
    public int contractNo;
    @SerializedName("goods_id")
    public String goodsId;
    @SerializedName("contents_seq")
    public int contentsSeq;
    @SerializedName("group_id")
    public String groupId;
    @SerializedName("goodsname_nm")
    public String goodsName;
    @SerializedName("hitcnt_num")
    public int hitCount;
    @SerializedName("listimage_url")
    public String listImageUrl;
    @SerializedName("detailimage_url")
    public String detailImageUrl;
    @SerializedName("reg_date")
    public String regDate;
    /**
     * Credit is kept as raw text; nothing here parses it.
     */
    @SerializedName("credit")
    public String credit;
    @SerializedName("kind_code")
    public String kindCode;
    /**
     * Both view counts are kept as strings, unlike hitCount, which Gson parses as an int.
     */
    @SerializedName("view_cnt")
    public String viewCount;
    @SerializedName("my_view_cnt")
    public String myViewCount;
    @SerializedName("my_pass_yn")
    public String myPassYn;
    @SerializedName("user_create_yn")
    public String userCreateYn;
    @SerializedName("create_user_nm")
    public String createUserName;
    /**
     * The level numbers are Strings, so any text is accepted at parse time; the int getters below
     * convert them.
     */
    @SerializedName("category_no1")
    public String categoryNo1;
    @SerializedName("category_nm1")
    public String categoryName1;
    @SerializedName("category_no2")
    public String categoryNo2;
    @SerializedName("category_nm2")
    public String categoryName2;
    @SerializedName("category_no3")
    public String categoryNo3;
    @SerializedName("category_nm3")
    public String categoryName3;
    /**
     * Ready-made navigation text from the server, kept apart from the path getCategoryString
     * builds.
     */
    @SerializedName("category_nav")
    public String categoryNav;

    /**
     * Total number of matching rows sent alongside each row, for paging.
     */
    @SerializedName("total_count")
    public int totalCount;

    public TourSearchContentsData() {
    }

    /**
     * Adds a level's name only when that level's parsed number is above 0, and puts " > " before
     * levels 2 and 3. For example, numbers "12", "0", "34" with names A, B, C give "A > C". If
     * level 1 is skipped but level 2 is not, the result starts with " > ".
     */
    public String getCategoryString() {
        String ret = "";
        // A level that fails to parse returns -2, so it is left out here just like a level of 0.
        if (getCategory_no1() > 0) {
            ret = ret + this.categoryName1;
        }

        if (getCategory_no2() > 0) {
            ret = ret + " > " + this.categoryName2;
        }

        if (getCategory_no3() > 0) {
            ret = ret + " > " + this.categoryName3;
        }

        return ret;
    }

    public String getCategory_nav() {
        return this.categoryNav;
    }

    public String getCategory_nm1() {
        return this.categoryName1;
    }

    public String getCategory_nm2() {
        return this.categoryName2;
    }

    public String getCategory_nm3() {
        return this.categoryName3;
    }

    /**
     * Returns -2 when categoryNo1 is null or not a decimal integer, because Integer.valueOf throws
     * NumberFormatException in both cases. The stack trace is printed and not rethrown, so callers
     * only see the -2.
     */
    public int getCategory_no1() {
        int category_no1 = -2;

        try {
            category_no1 = Integer.valueOf(this.categoryNo1);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return category_no1;
    }

    /**
     * Same parsing and -2 fallback as getCategory_no1, applied to categoryNo2.
     */
    public int getCategory_no2() {
        int category_no2 = -2;

        try {
            category_no2 = Integer.valueOf(this.categoryNo2);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return category_no2;
    }

    /**
     * Same parsing and -2 fallback as getCategory_no1, applied to categoryNo3.
     */
    public int getCategory_no3() {
        int category_no3 = -2;

        try {
            category_no3 = Integer.valueOf(this.categoryNo3);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return category_no3;
    }

    public int getCompany_seq() {
        return this.companySeq;
    }

    public int getContents_seq() {
        return this.contentsSeq;
    }

    public int getContract_no() {
        return this.contractNo;
    }

    public String getCreate_user_nm() {
        return this.createUserName;
    }

    public String getCredit() {
        return this.credit;
    }

    public String getDetailimage_url() {
        return this.detailImageUrl;
    }

    public String getGoods_id() {
        return this.goodsId;
    }

    public String getGoodsname_nm() {
        return this.goodsName;
    }

    public String getGroup_id() {
        return this.groupId;
    }

    public int getHitcnt_num() {
        return this.hitCount;
    }

    public String getKind_code() {
        return this.kindCode;
    }

    public String getListimage_url() {
        return this.listImageUrl;
    }

    public String getMy_pass_yn() {
        return this.myPassYn;
    }

    public String getMy_view_cnt() {
        return this.myViewCount;
    }

    public String getReg_date() {
        return this.regDate;
    }

    public int getRow_num() {
        return this.rowNum;
    }

    public int getTotal_count() {
        return this.totalCount;
    }

    public String getUser_create_yn() {
        return this.userCreateYn;
    }

    public String getView_cnt() {
        return this.viewCount;
    }

    public void setCategory_nav(String category_nav) {
        this.categoryNav = category_nav;
    }

    public void setCategory_nm1(String category_nm1) {
        this.categoryName1 = category_nm1;
    }

    public void setCategory_nm2(String category_nm2) {
        this.categoryName2 = category_nm2;
    }

    public void setCategory_nm3(String category_nm3) {
        this.categoryName3 = category_nm3;
    }

    /**
     * Stores the decimal text of the int, so getCategory_no1 returns the same value; for example,
     * 7 becomes "7".
     */
    public void setCategory_no1(int category_no1) {
        this.categoryNo1 = String.valueOf(category_no1);
    }

    /**
     * Mirror of setCategory_no1 for level 2.
     */
    public void setCategory_no2(int category_no2) {
        this.categoryNo2 = String.valueOf(category_no2);
    }

    /**
     * Mirror of setCategory_no1 for level 3.
     */
    public void setCategory_no3(int category_no3) {
        this.categoryNo3 = String.valueOf(category_no3);
    }

    public void setCompany_seq(int company_seq) {
        this.companySeq = company_seq;
    }

    public void setContents_seq(int contents_seq) {
        this.contentsSeq = contents_seq;
    }

    public void setContract_no(int contract_no) {
        this.contractNo = contract_no;
    }

    public void setCreate_user_nm(String create_user_nm) {
        this.createUserName = create_user_nm;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public void setDetailimage_url(String detailimage_url) {
        this.detailImageUrl = detailimage_url;
    }

    public void setGoods_id(String goods_id) {
        this.goodsId = goods_id;
    }

    public void setGoodsname_nm(String goodsname_nm) {
        this.goodsName = goodsname_nm;
    }

    public void setGroup_id(String group_id) {
        this.groupId = group_id;
    }

    public void setHitcnt_num(int hitcnt_num) {
        this.hitCount = hitcnt_num;
    }

    public void setKind_code(String kind_code) {
        this.kindCode = kind_code;
    }

    public void setListimage_url(String listimage_url) {
        this.listImageUrl = listimage_url;
    }

    public void setMy_pass_yn(String my_pass_yn) {
        this.myPassYn = my_pass_yn;
    }

    public void setMy_view_cnt(String my_view_cnt) {
        this.myViewCount = my_view_cnt;
    }

    public void setReg_date(String reg_date) {
        this.regDate = reg_date;
    }

    public void setRow_num(int row_num) {
        this.rowNum = row_num;
    }

    public void setTotal_count(int total_count) {
        this.totalCount = total_count;
    }

    public void setUser_create_yn(String user_create_yn) {
        this.userCreateYn = user_create_yn;
    }

    public void setView_cnt(String view_cnt) {
        this.viewCount = view_cnt;
    }
}
