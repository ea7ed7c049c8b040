/*
 * Maps a screen's simple class name to the short view code that ReportAgent puts on page-visit
 * records, or to "other" for screens that are not tracked.
 */
package net.ixleria.mobilelibrary.behaviorcollect;

public class ActivityToEvent {

	public static String toEvent(String activityName) {
		// The match is exact and case-sensitive, and a null name throws NullPointerException. Some
		// screens share a code: "CategoryDetailUI" and "ReadingTrainingFirstUI" both give "VB2",
		// and the three product-detail screens all give "VB3", so visits to them are counted as
		// one page.
		switch (activityName) {
		case "LoginUI":
			return "VA1";
		case "PublicLoginUI":
			return "VA2";
		case "SchoolSelectActivity":
			return "VA3";
		case "RetrievePasswordUI":
			return "VA4";
		case "MainUI":
			return "VA5";
		case "AddSubscriptionUI":
			return "VB1";
		case "CategoryDetailUI":
			return "VB2";
		case "ReadingTrainingFirstUI":
			return "VB2";
		case "ProductDetailUI":
			return "VB3";
		case "ProductDetailStyleTwoUI":
			return "VB3";
		case "ProductDetailStyleThreeUI":
			return "VB3";
		case "ViewDetailUI":
			return "VB4";
		case "SearchCourseUI":
			return "VB5";
		case "SearchCourseResultUI":
			return "VB6";
		case "CategoryFilterUI":
			return "VB7";
		case "CategoryFilterThirdUI":
			return "VB8";
		case "PersonalUI":
			return "VC1";
		case "DownloadManagerUI":
			return "VC2";
		case "DownloadProductDetailUI":
			return "VC3";
		case "CollectionUI":
			return "VC4";
		case "LibraryInfoUI":
			return "VC7";
		case "LibraryFloorUI":
			return "VC8";
		case "BaseWebViewUI":
			return "VC9";
		case "SettingsUI":
			return "VC10";
		default:
			// ReportAgent.onActivityResume compares against this value to decide that nothing is
			// recorded.
			return "other";
		}
	}
}
