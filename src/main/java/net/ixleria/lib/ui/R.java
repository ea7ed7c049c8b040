package net.ixleria.lib.ui;

public final class R {
	public static final class anim {
		public static final int slide_in_from_bottom = 2131034141;
		public static final int slide_in_from_top = 2131034142;
		public static final int slide_out_to_bottom = 2131034144;
		public static final int slide_out_to_top = 2131034145;
	}

	public static final class array {
		public static final int jazzy_effects = 2131492864;
	}

	public static final class attr {
		public static final int IconPageIndicatorStyle = 2130772461;
		public static final int TabPageIndicatorStyle = 2130772462;
		public static final int backGroundOff = 2130772309;
		public static final int backGroundOn = 2130772308;
		public static final int backGroundThumb = 2130772310;
		public static final int behindOffset = 2130772314;
		public static final int behindScrollScale = 2130772316;
		public static final int behindWidth = 2130772315;
		public static final int click_remove_id = 2130772187;
		public static final int collapsed_height = 2130772171;
		public static final int drag_enabled = 2130772181;
		public static final int drag_handle_id = 2130772185;
		public static final int drag_scroll_start = 2130772172;
		public static final int drag_start_mode = 2130772184;
		public static final int drop_animation_duration = 2130772180;
		public static final int fadeDegree = 2130772322;
		public static final int fadeEnabled = 2130772227;
		public static final int fadeEnabled1 = 2130772321;
		public static final int fillColor = 2130772139;
		public static final int fling_handle_id = 2130772186;
		public static final int float_alpha = 2130772177;
		public static final int float_background_color = 2130772174;
		public static final int footerColor = 2130772438;
		public static final int footerLineHeight = 2130772437;
		public static final int footerTriangleHeight = 2130772439;
		public static final int max_drag_scroll_speed = 2130772173;
		public static final int mode = 2130772311;
		public static final int outlineColor = 2130772229;
		public static final int outlineEnabled = 2130772228;
		public static final int ptrAdapterViewBackground = 2130772276;
		public static final int ptrAnimationStyle = 2130772272;
		public static final int ptrDrawable = 2130772266;
		public static final int ptrDrawableBottom = 2130772278;
		public static final int ptrDrawableEnd = 2130772268;
		public static final int ptrDrawableStart = 2130772267;
		public static final int ptrDrawableTop = 2130772277;
		public static final int ptrHeaderBackground = 2130772261;
		public static final int ptrHeaderSubTextColor = 2130772263;
		public static final int ptrHeaderTextAppearance = 2130772270;
		public static final int ptrHeaderTextColor = 2130772262;
		public static final int ptrListViewExtrasEnabled = 2130772274;
		public static final int ptrMode = 2130772264;
		public static final int ptrOverScroll = 2130772269;
		public static final int ptrRefreshableViewBackground = 2130772260;
		public static final int ptrRotateDrawableWhilePulling = 2130772275;
		public static final int ptrScrollingWhileRefreshingEnabled = 2130772273;
		public static final int ptrShowIndicator = 2130772265;
		public static final int ptrSubHeaderTextAppearance = 2130772271;
		public static final int radius = 2130772141;
		public static final int remove_animation_duration = 2130772179;
		public static final int remove_enabled = 2130772183;
		public static final int remove_mode = 2130772175;
		public static final int selectedColor = 2130772435;
		public static final int selectorDrawable = 2130772324;
		public static final int selectorEnabled = 2130772323;
		public static final int shadowDrawable = 2130772319;
		public static final int shadowWidth = 2130772320;
		public static final int sidebuffer = 2130772460;
		public static final int slide_shuffle_speed = 2130772178;
		public static final int sort_enabled = 2130772182;
		public static final int spbStyle = 2130772356;
		public static final int spb_background = 2130772369;
		public static final int spb_color = 2130772357;
		public static final int spb_colors = 2130772367;
		public static final int spb_generate_background_with_colors = 2130772370;
		public static final int spb_gradients = 2130772371;
		public static final int spb_interpolator = 2130772364;
		public static final int spb_mirror_mode = 2130772366;
		public static final int spb_progressiveStart_activated = 2130772368;
		public static final int spb_progressiveStart_speed = 2130772362;
		public static final int spb_progressiveStop_speed = 2130772363;
		public static final int spb_reversed = 2130772365;
		public static final int spb_sections_count = 2130772360;
		public static final int spb_speed = 2130772361;
		public static final int spb_stroke_separator_length = 2130772359;
		public static final int spb_stroke_width = 2130772358;
		public static final int strokeColor = 2130772140;
		public static final int style = 2130772226;
		public static final int textColor = 2130772255;
		public static final int textSize = 2130772436;
		public static final int titlePadding = 2130772434;
		public static final int touchModeAbove = 2130772317;
		public static final int touchModeBehind = 2130772318;
		public static final int track_drag_sort = 2130772176;
		public static final int use_default_controller = 2130772188;
		public static final int viewAbove = 2130772312;
		public static final int viewBehind = 2130772313;
	}

	public static final class bool {
		public static final int spb_default_mirror_mode = 2131230728;
		public static final int spb_default_progressiveStart_activated = 2131230729;
		public static final int spb_default_reversed = 2131230730;
	}

	public static final class color {
		public static final int holo_blue = 2131558478;
		public static final int spb_default_color = 2131558531;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 2131296294;
		public static final int activity_vertical_margin = 2131296348;
		public static final int header_footer_left_right_padding = 2131296376;
		public static final int header_footer_top_bottom_padding = 2131296377;
		public static final int indicator_corner_radius = 2131296383;
		public static final int indicator_internal_padding = 2131296384;
		public static final int indicator_right_padding = 2131296385;
		public static final int spb_default_stroke_separator_length = 2131296410;
		public static final int spb_default_stroke_width = 2131296411;
	}

	public static final class drawable {
		public static final int costum_progress_bar = 2130837785;
		public static final int default_ptr_flip = 2130837786;
		public static final int default_ptr_rotate = 2130837787;
		public static final int indicator_arrow = 2130837946;
		public static final int indicator_bg_bottom = 2130837947;
		public static final int indicator_bg_top = 2130837948;
	}

	public static final class id {
		public static final int accordion = 2131623997;
		public static final int both = 2131624016;
		public static final int clickRemove = 2131623991;
		public static final int cubein = 2131623998;
		public static final int cubeout = 2131623999;
		public static final int disabled = 2131624017;
		public static final int fl_inner = 2131624482;
		public static final int flingRemove = 2131623992;
		public static final int flip = 2131624023;
		public static final int fliphorizontal = 2131624000;
		public static final int flipvertical = 2131624001;
		public static final int fullscreen = 2131624027;
		public static final int left = 2131623978;
		public static final int load_more_footer = 2131624429;
		public static final int load_more_progressBar = 2131624431;
		public static final int manualOnly = 2131624018;
		public static final int margin = 2131624028;
		public static final int no_more_textView = 2131624432;
		public static final int onDown = 2131623993;
		public static final int onLongPress = 2131623994;
		public static final int onMove = 2131623995;
		public static final int pullDownFromTop = 2131624019;
		public static final int pullFromEnd = 2131624020;
		public static final int pullFromStart = 2131624021;
		public static final int pullUpFromBottom = 2131624022;
		public static final int pull_to_refresh_image = 2131624483;
		public static final int pull_to_refresh_progress = 2131624484;
		public static final int pull_to_refresh_sub_text = 2131624486;
		public static final int pull_to_refresh_text = 2131624485;
		public static final int right = 2131623979;
		public static final int rotate = 2131624024;
		public static final int rotatedown = 2131624002;
		public static final int rotateup = 2131624003;
		public static final int selected_view = 2131623944;
		public static final int slidingmenumain = 2131624490;
		public static final int spb_interpolator_accelerate = 2131624029;
		public static final int spb_interpolator_acceleratedecelerate = 2131624030;
		public static final int spb_interpolator_decelerate = 2131624031;
		public static final int spb_interpolator_linear = 2131624032;
		public static final int stack = 2131624004;
		public static final int standard = 2131624005;
		public static final int tablet = 2131624006;
		public static final int top_line = 2131624430;
		public static final int view_pager = 2131623948;
		public static final int zoomin = 2131624007;
		public static final int zoomout = 2131624008;
	}

	public static final class integer {
		public static final int spb_default_interpolator = 2131427334;
		public static final int spb_default_sections_count = 2131427335;
	}

	public static final class layout {
		public static final int load_more_footer = 2130968726;
		public static final int pull_to_refresh_header_horizontal = 2130968739;
		public static final int pull_to_refresh_header_vertical = 2130968740;
		public static final int slidingmenumain = 2130968746;
		public static final int view_list_no_connect = 2130968756;
	}

	public static final class string {
		public static final int action_settings = 2131165210;
		public static final int app_name = 2131165223;
		public static final int hello_world = 2131165295;
		public static final int pull_to_refresh_from_bottom_pull_label = 2131165393;
		public static final int pull_to_refresh_from_bottom_refreshing_label = 2131165394;
		public static final int pull_to_refresh_from_bottom_release_label = 2131165395;
		public static final int pull_to_refresh_pull_label_text = 2131165396;
		public static final int pull_to_refresh_refreshing_label_text = 2131165397;
		public static final int pull_to_refresh_release_label_text = 2131165398;
		public static final int spb_default_speed = 2131165486;
	}

	public static final class style {
		public static final int AppBaseTheme = 2131361934;
		public static final int AppTheme = 2131361935;
		public static final int SmoothProgressBar = 2131362021;
		public static final int Theme_SmoothProgressBarDefaults = 2131362099;
	}

	public static final class styleable {
		public static final int[] CircleFlowIndicator = new int[] { 2130772139,
				2130772140, 2130772141 };
		public static final int CircleFlowIndicator_fillColor = 0x0;
		public static final int CircleFlowIndicator_strokeColor = 0x1;
		public static final int CircleFlowIndicator_radius = 0x2;
		public static final int[] DragSortListView = new int[] { 2130772171,
				2130772172, 2130772173, 2130772174, 2130772175, 2130772176,
				2130772177, 2130772178, 2130772179, 2130772180, 2130772181,
				2130772182, 2130772183, 2130772184, 2130772185, 2130772186,
				2130772187, 2130772188 };
		public static final int DragSortListView_collapsed_height = 0x0;
		public static final int DragSortListView_drag_scroll_start = 0x1;
		public static final int DragSortListView_max_drag_scroll_speed = 0x2;
		public static final int DragSortListView_float_background_color = 0x3;
		public static final int DragSortListView_remove_mode = 0x4;
		public static final int DragSortListView_track_drag_sort = 0x5;
		public static final int DragSortListView_float_alpha = 0x6;
		public static final int DragSortListView_slide_shuffle_speed = 0x7;
		public static final int DragSortListView_remove_animation_duration = 0x8;
		public static final int DragSortListView_drop_animation_duration = 0x9;
		public static final int DragSortListView_drag_enabled = 0xa;
		public static final int DragSortListView_sort_enabled = 0xb;
		public static final int DragSortListView_remove_enabled = 0xc;
		public static final int DragSortListView_drag_start_mode = 0xd;
		public static final int DragSortListView_drag_handle_id = 0xe;
		public static final int DragSortListView_fling_handle_id = 0xf;
		public static final int DragSortListView_click_remove_id = 0x10;
		public static final int DragSortListView_use_default_controller = 0x11;
		public static final int[] JazzyViewPager = new int[] { 2130772226,
				2130772227, 2130772228, 2130772229 };
		public static final int JazzyViewPager_style = 0x0;
		public static final int JazzyViewPager_fadeEnabled = 0x1;
		public static final int JazzyViewPager_outlineEnabled = 0x2;
		public static final int JazzyViewPager_outlineColor = 0x3;
		public static final int[] PullToRefresh = new int[] { 2130772260,
				2130772261, 2130772262, 2130772263, 2130772264, 2130772265,
				2130772266, 2130772267, 2130772268, 2130772269, 2130772270,
				2130772271, 2130772272, 2130772273, 2130772274, 2130772275,
				2130772276, 2130772277, 2130772278 };
		public static final int PullToRefresh_ptrRefreshableViewBackground = 0x0;
		public static final int PullToRefresh_ptrHeaderBackground = 0x1;
		public static final int PullToRefresh_ptrHeaderTextColor = 0x2;
		public static final int PullToRefresh_ptrHeaderSubTextColor = 0x3;
		public static final int PullToRefresh_ptrMode = 0x4;
		public static final int PullToRefresh_ptrShowIndicator = 0x5;
		public static final int PullToRefresh_ptrDrawable = 0x6;
		public static final int PullToRefresh_ptrDrawableStart = 0x7;
		public static final int PullToRefresh_ptrDrawableEnd = 0x8;
		public static final int PullToRefresh_ptrOverScroll = 0x9;
		public static final int PullToRefresh_ptrHeaderTextAppearance = 0xa;
		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 0xb;
		public static final int PullToRefresh_ptrAnimationStyle = 0xc;
		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 0xd;
		public static final int PullToRefresh_ptrListViewExtrasEnabled = 0xe;
		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 0xf;
		public static final int PullToRefresh_ptrAdapterViewBackground = 0x10;
		public static final int PullToRefresh_ptrDrawableTop = 0x11;
		public static final int PullToRefresh_ptrDrawableBottom = 0x12;
		public static final int[] SlidButton = new int[] { 2130772308,
				2130772309, 2130772310 };
		public static final int SlidButton_backGroundOn = 0x0;
		public static final int SlidButton_backGroundOff = 0x1;
		public static final int SlidButton_backGroundThumb = 0x2;
		public static final int[] SlidingMenu = new int[] { 2130772311,
				2130772312, 2130772313, 2130772314, 2130772315, 2130772316,
				2130772317, 2130772318, 2130772319, 2130772320, 2130772321,
				2130772322, 2130772323, 2130772324 };
		public static final int SlidingMenu_mode = 0x0;
		public static final int SlidingMenu_viewAbove = 0x1;
		public static final int SlidingMenu_viewBehind = 0x2;
		public static final int SlidingMenu_behindOffset = 0x3;
		public static final int SlidingMenu_behindWidth = 0x4;
		public static final int SlidingMenu_behindScrollScale = 0x5;
		public static final int SlidingMenu_touchModeAbove = 0x6;
		public static final int SlidingMenu_touchModeBehind = 0x7;
		public static final int SlidingMenu_shadowDrawable = 0x8;
		public static final int SlidingMenu_shadowWidth = 0x9;
		public static final int SlidingMenu_fadeEnabled1 = 0xa;
		public static final int SlidingMenu_fadeDegree = 0xb;
		public static final int SlidingMenu_selectorEnabled = 0xc;
		public static final int SlidingMenu_selectorDrawable = 0xd;
		public static final int[] SmoothProgressBar = new int[] { 2130772356,
				2130772357, 2130772358, 2130772359, 2130772360, 2130772361,
				2130772362, 2130772363, 2130772364, 2130772365, 2130772366,
				2130772367, 2130772368, 2130772369, 2130772370, 2130772371 };
		public static final int SmoothProgressBar_spbStyle = 0x0;
		public static final int SmoothProgressBar_spb_color = 0x1;
		public static final int SmoothProgressBar_spb_stroke_width = 0x2;
		public static final int SmoothProgressBar_spb_stroke_separator_length = 0x3;
		public static final int SmoothProgressBar_spb_sections_count = 0x4;
		public static final int SmoothProgressBar_spb_speed = 0x5;
		public static final int SmoothProgressBar_spb_progressiveStart_speed = 0x6;
		public static final int SmoothProgressBar_spb_progressiveStop_speed = 0x7;
		public static final int SmoothProgressBar_spb_interpolator = 0x8;
		public static final int SmoothProgressBar_spb_reversed = 0x9;
		public static final int SmoothProgressBar_spb_mirror_mode = 0xa;
		public static final int SmoothProgressBar_spb_colors = 0xb;
		public static final int SmoothProgressBar_spb_progressiveStart_activated = 0xc;
		public static final int SmoothProgressBar_spb_background = 0xd;
		public static final int SmoothProgressBar_spb_generate_background_with_colors = 0xe;
		public static final int SmoothProgressBar_spb_gradients = 0xf;
		public static final int[] TitleFlowIndicator = new int[] { 2130772255,
				2130772434, 2130772435, 2130772436, 2130772437, 2130772438,
				2130772439 };
		public static final int TitleFlowIndicator_textColor = 0x0;
		public static final int TitleFlowIndicator_footerLineHeight = 0x4;
		public static final int TitleFlowIndicator_selectedColor = 0x2;
		public static final int TitleFlowIndicator_titlePadding = 0x1;
		public static final int TitleFlowIndicator_footerColor = 0x5;
		public static final int TitleFlowIndicator_textSize = 0x3;
		public static final int TitleFlowIndicator_footerTriangleHeight = 0x6;
		public static final int[] ViewFlow = new int[] { 2130772460 };
		public static final int ViewFlow_sidebuffer = 0x0;
		public static final int ViewPagerIndicator_TabPageIndicatorStyle = 0x1;
		public static final int[] ViewPagerIndicator = new int[] { 2130772461,
				2130772462 };
		public static final int ViewPagerIndicator_IconPageIndicatorStyle = 0x0;
	}
}
