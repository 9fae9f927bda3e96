package com.ray.antush.constants;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.ray.antush.R;
import com.ray.core.util.BaseConstant;

import java.util.regex.Pattern;

/**
 * App-wide constants of the current version. Paths and file suffixes come from BaseConstant.
 * The non-final statics are process-wide state written by the screens (screen size, grid
 * columns, first-run flag).
 */
public class Constants extends BaseConstant {

    /**
     * Guid of the helper account (the app's own assistant). Its chat is special-cased everywhere;
     * the server replacement creates this account with exactly this id.
     */
    public static final String TARGET_ID_ANTUSHENG = "10000";

    /**
     * False while the guide is shown on a first run (back does nothing, the guide then opens
     * login); true when the guide is opened from the login screen.
     */
    public static boolean isFirt = false;

    // Screen size in pixels, filled in by HomeActivity.
    public static int SCREEWIDTH = 720;

    public static int SCREENHEIGTH = 1280;

    // Columns of the photo grids.
    public static int GRID_COUNT = 4;

    // Blocks screenshots (FLAG_SECURE) on the album and chat screens.
    public static boolean IS_SCREEN = true;

    // Enables hiding photos in the secret album (shake / slide to hide).
    public static boolean IS_HIDDEN_PIC = true;

    // Seconds before "send code" may be pressed again.
    public static final int TIMER_DEFAULT_TIME = 60;

    // Intent extra keys.
    public static final String KEY_CHAT_CHOOSE_SEND_IAMGE_LIST = "key_chat_choose_send_image_list";

    public static final String KEY_CURIMAGE_TYPE = "key_cur_image_type";

    public static final String KEY_ALBUM_NAME = "key_album_name";

    public static final String KEY_CHOOSE_CREATE_GROUP = "key_choose_create_group";

    public static final String KEY_CREATE_GROUP_MAN_RESULT = "key_create_group_man_result";

    public static final String KEY_GROUP_USER_COUNT = "key_group_user_count";

    public static final String KEY_OPERAT_GROUP_USER_COUNT = "key_operat_group_user_count";

    public static final String ENCRYPT_PUB = "encrypt_pub";

    public static final String GROUPMEM_TARGETUDS = "groupmem_targetids";

    /**
     * Emoji tokens in message text, e.g. "#[emoji_12.png]#".
     */
    public static final Pattern pattern = Pattern.compile("(\\#\\[emoji_)\\d{0,3}(.png\\]\\#)");

    // Round avatar of a person.
    public static final DisplayImageOptions defaultRoundOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_default_image_round)
            .showImageForEmptyUri(R.drawable.ic_default_image_round)
            .showImageOnFail(R.drawable.ic_default_image_round)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(new CircleBitmapDisplayer())
            .build();

    // Round avatar of a group.
    public static final DisplayImageOptions defaultGroupOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.btn_group_default_avatar)
            .showImageForEmptyUri(R.drawable.btn_group_default_avatar)
            .showImageOnFail(R.drawable.btn_group_default_avatar)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(new CircleBitmapDisplayer())
            .build();
}
