/*
 * Lists the library floors passed in the "library_floor" extra, or shows a problem_exist toast
 * when that list is null or empty.
 */
package net.ixleria.mobilelibrary.ui;

import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;

import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.adapter.LibraryFloorAdapter;
import net.ixleria.mobilelibrary.bean.LibFloor;
import net.ixleria.mobilelibrary.widget.ToastFactory;

public class LibraryFloorUI extends BaseActivity{
	private ListView mLibrary_list_view;
	private ArrayList<LibFloor> mFloorList;
	private LibraryFloorAdapter mAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_library_intro_floor);
		mLibrary_list_view = (ListView) findViewById(R.id.library_intro_more_floor);
		// The cast expects an ArrayList; an extra of another type throws ClassCastException here,
		// and a missing one gives null and the toast.
		mFloorList = (ArrayList<LibFloor>) getIntent().getSerializableExtra("library_floor");
		if(mFloorList != null && mFloorList.size() >0){
			if(mAdapter == null){
				mAdapter = new LibraryFloorAdapter(this, mFloorList);
				mLibrary_list_view.setAdapter(mAdapter);
			}else{
				mAdapter.notifyDataSetChanged();
			}
		}else{
			ToastFactory.showToast(mContext, getString(R.string.problem_exist));
		}
		
	}
}
