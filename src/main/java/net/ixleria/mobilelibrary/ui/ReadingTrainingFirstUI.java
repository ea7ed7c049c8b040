/*
 * Shows the first-time reading training screen; starting records that it was seen and opens the
 * category detail screen with the received category id and type.
 */
package net.ixleria.mobilelibrary.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.ixleria.mobilelibrary.R;

/**
 * 首次进入阅读训练时的界面
 */
public class ReadingTrainingFirstUI extends BaseActivity{
    private String mCategoryId;
    private String mCategoryType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading_training_first_ui);
        
        mCategoryId = getIntent().getStringExtra("category_id");
        mCategoryType = getIntent().getStringExtra("category_type");
    }

    /**
     * Layout click handler; the flag is saved first, and finish drops this screen from the back
     * stack.
     */
    public void onStartExperience(View v){
        mPreferencesCommons.setNotFirstIntoReadingTraining();

        Intent intent = new Intent(mContext, CategoryDetailUI.class);
        intent.putExtra("category_id", mCategoryId);
        intent.putExtra("category_type", mCategoryType);
        startActivity(intent);

        finish();
    }
}
