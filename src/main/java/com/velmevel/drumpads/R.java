package com.velmevel.drumpads;

public final class R {
    private R() {
    }

    public static final class color {
        public static int ic_launcher_background = 2131034178;

        private color() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;

        private mipmap() {
        }
    }

    public static final class dimen {
        public static int padding_large = 2131099762;
        public static int padding_medium = 2131099763;
        public static int padding_small = 2131099764;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int background = 2131165266;
        public static int backgroundframed = 2131165267;
        public static int checkbox_off = 2131165276;
        public static int checkbox_on = 2131165277;
        public static int display = 2131165297;
        public static int finestandroidbtn = 2131165298;
        public static int ic_action_search = 2131165301;
        public static int ic_launcher = 2131165302;
        public static int startbtn = 2131165317;
        public static int startbtn_notactive = 2131165318;
        public static int startbtnsrc = 2131165319;
        public static int stopbtn = 2131165320;
        public static int stopbtn_notactive = 2131165321;
        public static int stopbtnsrc = 2131165322;
        public static int switchbtn = 2131165323;

        private drawable() {
        }
    }

    public static final class id {
        public static int bagPipeDlg = 2131230805;
        public static int banner_adview = 2131230806;
        public static int bpm_bar = 2131230818;
        public static int cancelBtn = 2131230827;
        public static int drums = 2131230874;
        public static int info_text1 = 2131230912;
        public static int info_text2 = 2131230913;
        public static int menu_about = 2131230931;
        public static int menu_clonebar = 2131230932;
        public static int menu_copy = 2131230933;
        public static int menu_deletebar = 2131230934;
        public static int menu_deletebeat = 2131230935;
        public static int menu_insertbar = 2131230936;
        public static int menu_kitsound = 2131230937;
        public static int menu_paste = 2131230938;
        public static int menu_save = 2131230939;
        public static int name = 2131230944;
        public static int okBtn = 2131230959;
        public static int pads = 2131230964;
        public static int popupweb = 2131230971;
        public static int resultlayout = 2131230979;
        public static int scrollV = 2131230988;
        public static int textView1 = 2131231052;

        private id() {
        }
    }

    public static final class layout {
        public static int about = 2131427356;
        public static int back_view = 2131427358;
        public static int confirmdlg = 2131427361;
        public static int listitem = 2131427363;
        public static int main_view = 2131427364;
        public static int popup = 2131427381;
        public static int savedlg = 2131427382;

        private layout() {
        }
    }

    public static final class menu {
        public static int main = 2131492864;

        private menu() {
        }
    }

    public static final class raw {
        public static int about1 = 2131623936;
        public static int about2 = 2131623937;
        public static int b1 = 2131623938;
        public static int b2 = 2131623939;
        public static int b3 = 2131623940;
        public static int c1 = 2131623941;
        public static int c2 = 2131623942;
        public static int c3 = 2131623943;
        public static int c4 = 2131623944;
        public static int clickbtn = 2131623945;
        public static int country_b1 = 2131623946;
        public static int country_b2 = 2131623947;
        public static int country_c1 = 2131623948;
        public static int country_c2 = 2131623949;
        public static int country_hh1 = 2131623950;
        public static int country_hh2 = 2131623951;
        public static int country_ohh1 = 2131623952;
        public static int country_ohh2 = 2131623953;
        public static int country_r1 = 2131623954;
        public static int country_r2 = 2131623955;
        public static int country_sn1 = 2131623956;
        public static int country_sn2 = 2131623957;
        public static int disco_b1 = 2131623958;
        public static int disco_b2 = 2131623959;
        public static int disco_c1 = 2131623960;
        public static int disco_c2 = 2131623961;
        public static int disco_hh1 = 2131623962;
        public static int disco_hh2 = 2131623963;
        public static int disco_ohh1 = 2131623964;
        public static int disco_ohh2 = 2131623965;
        public static int disco_r1 = 2131623966;
        public static int disco_r2 = 2131623967;
        public static int disco_sn1 = 2131623968;
        public static int disco_sn2 = 2131623969;
        public static int hh1 = 2131623970;
        public static int hh2 = 2131623971;
        public static int ohh1 = 2131623972;
        public static int ohh2 = 2131623973;
        public static int r1 = 2131623974;
        public static int r2 = 2131623975;
        public static int sn1 = 2131623976;
        public static int sn2 = 2131623977;

        private raw() {
        }
    }

    public static final class string {
        public static int about = 2131689499;
        public static int abouttitle = 2131689500;
        public static int app_name = 2131689502;
        public static int clonebar = 2131689503;
        public static int copybar = 2131689523;
        public static int deletebar = 2131689524;
        public static int deletebeat = 2131689525;
        public static int insertbar = 2131689529;
        public static int kitsound = 2131689530;
        public static int pastebar = 2131689545;
        public static int save = 2131689553;
        public static int title_activity_drums = 2131689556;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131755013;
        public static int FullHeightDialog = 2131755170;

        private style() {
        }
    }
}
