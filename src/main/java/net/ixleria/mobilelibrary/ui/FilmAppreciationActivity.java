/*
 * Shows one category chosen by the caller. The title comes from the "categoryEntity" extra, and
 * the body is a CommonCategoryFragment opened on that category's id. Without the extra only the
 * bare layout shows.
 */
package net.ixleria.mobilelibrary.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.CategoryEntity;
import net.ixleria.mobilelibrary.fragment.CommonCategoryFragment;

public class FilmAppreciationActivity extends BaseActivity{
	private CategoryEntity mCategoryEntity;
	private TextView mTitleTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_film_appreciation);
		if(getIntent() != null){
			mCategoryEntity = (CategoryEntity) getIntent().getSerializableExtra("categoryEntity");
		}
		initView();
		
	}
	private void initView(){
		mTitleTv = (TextView) findViewById(R.id.tv_title);
		if(mCategoryEntity != null){
			mTitleTv.setText(mCategoryEntity.getCategoryName());
		}
		// Without a category there is nothing to show in the fragment
		if(mCategoryEntity == null){
			return;
		}
        CommonCategoryFragment commonCategoryFragment = new CommonCategoryFragment();
		Bundle bundle = new Bundle();
		// The same id goes in under both keys, and the +"" turns it into text whatever its type.
		bundle.putString("oneCategoryId", mCategoryEntity.getCategoryId() +"");
		bundle.putString("categoryId", mCategoryEntity.getCategoryId() +"");
		commonCategoryFragment.setArguments(bundle);
		FragmentManager manger = getSupportFragmentManager();
		// After the activity is recreated the container can already hold the restored fragment,
		// and adding again would stack a second copy over it.
		if(manger.findFragmentById(R.id.fragment_container) != null){
			return;
		}
		FragmentTransaction transaction = manger.beginTransaction();
		transaction.add(R.id.fragment_container, commonCategoryFragment);
		// Commits even after state has been saved; in that case the add can be lost if the
		// activity is later restored.
		transaction.commitAllowingStateLoss();
	}
}
