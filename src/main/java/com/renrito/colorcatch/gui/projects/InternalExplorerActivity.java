/*
 * Lets the user browse the app's bundled assets below the "gallery" root as a grid, open
 * subfolders, and pick one image by its thumbnail. loadFolderContents lists a folder into
 * assetNames and keeps its subfolder entries in folders. When a folder has no subfolders,
 * createFilesListAndRefreshView collects its "_thumb" files into thumbnailPaths instead. The
 * shared showingThumbs flag and the actualFolder path decide whether refreshView and FolderAdapter
 * show folder icons or thumbnails. Picking a thumbnail returns its path, minus the "_thumb"
 * suffix, as the "selectedFile" extra with RESULT_OK. Bitmaps are recycled in onStop and rebuilt
 * in onRestart.
 */
package com.renrito.colorcatch.gui.projects;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.davies_colorgram.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import unnamed.BitmapUtils;
import unnamed.Logger;

public class InternalExplorerActivity extends BaseActivity {
	private final String logTag = "InternalExplorerActivity";

	/**
	 * Stays null until setupGrid runs, which does not happen when the root folder is empty.
	 */
	private FolderAdapter adapter;
    /**
     * Raw entries of actualFolder; folders holds the subset treated as subfolders, and
     * thumbnailPaths holds asset-root-relative paths of its thumbnail files.
     */
    List<String> assetNames;
    List<String> thumbnailPaths;
    List<String> folders;
    /**
     * Slash-joined path that starts at "gallery", for example "gallery/a/b"; every asset lookup is
     * built from it.
     */
    private String actualFolder;
    /**
     * True while the grid lists thumbnails, false while it lists folders; item clicks and
     * onRestart branch on it.
     */
    boolean showingThumbs;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.gallery_layout);

       TextView tt = findViewById(R.id.galleryTitleTextView);
       tt.setText(R.string.internal_gallery_title);

       showingThumbs = false;
	   // A root holding only files shows its thumbnails at once. A root that is empty leaves the
	   // adapter null.
	   if (loadFolderContents("gallery")){
		   setupGrid(folders,false);
	   } else if (assetNames.size() > 0){
        	createFilesListAndRefreshView(); // this gallery contains only one folder with thumbs directly
       }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
            {
                // At the root, Up cancels and leaves. Deeper down, showingThumbs is reset so that
                // refreshView(true) pops one level and shows the parent's folders.
                if (actualFolder.equals("gallery")) {
					cancelAndFinish();
				} else {
					showingThumbs = false;
					refreshView(true);
				}
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    	cancelAndFinish();    	
    }
    
    private void cancelAndFinish() {
    	setResult(Activity.RESULT_CANCELED);
        finish();    	
    }
    
    @Override
    public void onStop(){
    	if (adapter != null) {
    		adapter.releaseBitmaps();
    	}
    	super.onStop();
    }

    @Override
    public void onRestart(){
    	super.onRestart();
    	if (adapter != null) {
    		// onStop recycled every bitmap, so the grid is rebuilt from whichever list it showed
    		// last.
    		if (showingThumbs) {
    			adapter.loadImages(thumbnailPaths);
    		} else {
    			adapter.loadFolderThumbs(folders);
    		}
    	}
    }

	private void createFilesListAndRefreshView() {
        Logger.log(6, logTag, "createFilesListAndRefreshView");
		// Must be set before refreshView so that refreshView takes the thumbnail branch. Example:
		// entries "a.jpg", "a_thumb.jpg" and "d.csv" in "gallery/x" give only
		// "gallery/x/a_thumb.jpg".
		showingThumbs = true;
        if (thumbnailPaths != null){
            thumbnailPaths.clear();
        } else {
            thumbnailPaths = new ArrayList<>();
        }
        for (String fileName : assetNames){
            if (fileName.endsWith("_thumb.jpg") || fileName.endsWith("_thumb.png") ) {
                thumbnailPaths.add(actualFolder + "/" +fileName);
            }
        }
		refreshView(false);
	}

	/**
	 * Returns true only if the folder has at least one entry that does not end in .csv, .jpg or
	 * .png and is not named "CSV"; any such entry counts as a subfolder. On IOException,
	 * assetNames stays empty and actualFolder keeps its old value, so the result is false.
	 */
	private boolean loadFolderContents(String folder){
		List<String> temp;
		Logger.log(6, logTag, "getContainsFromAsstsForFolder " + folder);
		if (assetNames == null) {         // init list; it is replaced below by the result of getAssets().list(folder)
			assetNames = new ArrayList<>();
        } else{
			Logger.log(2, logTag, "Actual content from containsFromAssets :");
			for (String file : assetNames) {				
				Logger.log(2, logTag, file);
			}
			assetNames.clear();
		}
		if (folders == null) {
			folders = new ArrayList<>(); // will hold only the entries that are not asset files (csv, img)
		} else {
			folders.clear();
		}
		try {
			temp = new LinkedList<>(Arrays.asList(ColorcatchApplication.getAppContext().getAssets().list(folder)));
            assetNames = temp;
            actualFolder = folder;
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (String file : assetNames) {                 // keep only the entries that are not csv or image files
			if (!file.endsWith(".csv") && !file.endsWith(".jpg") && !file.endsWith(".png") && !file.equals("CSV")) {
				folders.add(file);
			}
		}
		return !folders.isEmpty();
	}

	/**
	 * With onBack, it drops the last segment of actualFolder and reloads that folder, so
	 * "gallery/a/b" becomes "gallery/a". The title and the close button then depend on depth: the
	 * root gets Cancel, and deeper folders get Back.
	 */
	private void refreshView(boolean onBack) {
		TextView title;
        Button closeButton;
		Logger.log(6, logTag, "refreshView " + (onBack ? "with back folder action" : "no back action"));
		if (showingThumbs) {
			if (adapter == null) {
				setupGrid(thumbnailPaths, true);
			} else {
				adapter.loadImages(thumbnailPaths);
			}
		} else {
			if (onBack) {
				// Needs a "/" in actualFolder. The callers reach this only below the root, because
				// at the root both Up and the close button finish instead.
				actualFolder = actualFolder.substring(0, actualFolder.lastIndexOf("/"));
				loadFolderContents(actualFolder);
			}
			adapter.loadFolderThumbs(folders);
		}
		title = ((TextView) findViewById(R.id.galleryTitleTextView));
		closeButton = ((Button) findViewById(R.id.cancelButton));
		if (actualFolder.equals("gallery")) {
			title.setText(R.string.internal_gallery_title);
			closeButton.setText(getString(android.R.string.cancel));
			closeButton.setOnClickListener(new View.OnClickListener() { // cancel
				@Override
				public void onClick(View v) {
					cancelAndFinish();
				}
			});
		} else {
			// Shows only the last segment, for example "b" for "gallery/a/b".
			title.setText(actualFolder.substring(actualFolder.lastIndexOf("/") + 1));
			closeButton.setText("Back"); // might be translated, but short
			closeButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showingThumbs = false; // reset the state for "File" dialog header's button						
							refreshView(true);	
						}				
					});
		}
	}

	private void setupGrid(List<String> list,boolean isFile){
		GridView grid = ((GridView) findViewById(R.id.foldersGridView));
		// The adapter mode follows showingThumbs; in thumbnail mode the adapter reads
		// thumbnailPaths rather than the list passed in.
		adapter = new FolderAdapter(this, list, showingThumbs);
		grid.setAdapter(adapter);

	  grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		  @Override
		  public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			  if (showingThumbs) {
				  // Strips a trailing "_thumb.png" or "_thumb.jpg", so "gallery/x/a_thumb.jpg" is
				  // returned as "gallery/x/a".
				  setResult(Activity.RESULT_OK,getIntent().putExtra("selectedFile",thumbnailPaths.get(position).replaceAll("(_thumb.png)$|(_thumb.jpg)$","")));
				  finish();
			  } else {
				  // Descends one level. position indexes folders because showingThumbs is false
				  // here.
				  actualFolder = actualFolder + "/" + folders.get(position); //must be an asset folder
				  if (loadFolderContents(actualFolder)) {
					  refreshView(false); // new folder to display
				  } else {					  					 
					  // With no subfolders but some entries, the files' thumbnails are shown. With
					  // nothing at all, a toast appears and the view pops back to the parent.
					  if (assetNames.size() > 0) {
						  createFilesListAndRefreshView();//files or empty folder
					  } else {
						  showToast("Folder is empty");			
						  refreshView(true);
					  }
				  }
			  }
		  }
      });    	
	}
	
    /**
     * Keeps bitmaps parallel to items, so bitmap i is drawn for item i. In folder mode each bitmap
     * stacks the tilted thumbnails of one subfolder; in path mode each is one tilted thumbnail.
     */
    public class FolderAdapter extends BaseAdapter{
        private final Context context;
        private final List<Bitmap> bitmaps;
        boolean fromPaths;
        private List<String> items;

		FolderAdapter(Context context, List<String> fileNames, boolean fromPaths){
            this.context = context;
            this.fromPaths = fromPaths;
    		bitmaps = new ArrayList<>();
    		if (fromPaths){
    			loadImages(thumbnailPaths);
    		} else {
                loadFolderThumbs(fileNames);
    		}            
        }

		private class ViewHolder {
			private TextView label;
			private ImageView icon;
		}
		
		/**
		 * Resolves each name under actualFolder, so actualFolder must already point at the parent
		 * folder. Per subfolder, it keeps entries whose names contain "_thumb", tilts each one,
		 * and stacks them centered into a single icon.
		 */
		public void loadFolderThumbs(List<String> fileNames){
			items = fileNames;
			fromPaths = false;
    		// Recycles the old bitmaps before clear drops the references to them.
    		releaseBitmaps();
			bitmaps.clear();
			for (String toLoad : fileNames) {
				String[] filesName = null;
				try {
					filesName = ColorcatchApplication.getAppContext().getAssets().list(actualFolder + "/" + toLoad);
				} catch (IOException e) {
					e.printStackTrace();
				}
				List<String> pngOnlyList = new ArrayList<>();
				for (String idx : filesName) { // collect the thumbnails to stack into the folder icon
					if (idx.contains("_thumb")) {
						pngOnlyList.add(idx);
					}
				}
				List<Bitmap> tempBmp = new ArrayList<>();
				for (String fileName : pngOnlyList) {
					try {
						// use InputStream to read file
						InputStream istr = ColorcatchApplication.getAppContext().getAssets().open(actualFolder+"/"+toLoad+"/"+fileName);

						Bitmap img = BitmapFactory.decodeStream(istr);
						istr.close();
						tempBmp.add(BitmapUtils.createTiltedThumbnail(img));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Adds exactly one bitmap per folder, which keeps positions aligned with items.
				// The per-image tilted copies are recycled just after, since only the stacked
				// result is kept.
				bitmaps.add(BitmapUtils.stackBitmapsCentered(tempBmp));
				for (Bitmap bmp: tempBmp) {
					bmp.recycle();
				}
			}
			notifyDataSetChanged();
		}
		
		/**
		 * Expects paths relative to the assets root, as built by createFilesListAndRefreshView.
		 */
		public void loadImages(List<String> paths){
			items = paths;
			releaseBitmaps();
			bitmaps.clear();
			for (String path : items){
				try {
					InputStream istr = ColorcatchApplication.getAppContext().getAssets().open(path);
	                Bitmap img = BitmapFactory.decodeStream(istr);
					bitmaps.add(BitmapUtils.createTiltedThumbnail(img));
					istr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

	        }
			// Set here so that getView hides the labels for plain images.
			fromPaths = true;
    		notifyDataSetChanged();
		}
		
	    public void releaseBitmaps(){    	
	        BitmapUtils.recycleBitmapList(bitmaps);
	    }
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.gallery_gridview_item, parent, false);
				holder = new ViewHolder();
				holder.label = convertView.findViewById(R.id.folderNameTextView);
				holder.icon = convertView.findViewById(R.id.folderIconeImageView);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			holder.icon.setImageBitmap(bitmaps.get(position));
            // make label invisible if just following images
			if (fromPaths){
				holder.label.setVisibility(View.GONE);
			} else {
            //make label visible if folders names
                holder.label.setVisibility(View.VISIBLE);
                // Treats the folder name as a string resource name. getIdentifier returns 0 when
                // no resource matches, and the raw folder name is then shown; a folder "nature"
                // would show the text of a string resource named "nature" if one exists.
                int labelId = getResources().getIdentifier(items.get(position), "string", getPackageName());
				String translatedFolder = items.get(position);
				if (labelId != 0){
					translatedFolder = getResources().getString(labelId);
				}
				holder.label.setText(translatedFolder);
            }
			return convertView;
		}

		@Override
        public int getCount(){
            // The count comes from items, while getView reads the matching index in bitmaps.
            return items.size();
        }

      @Override
        public Object getItem(int position){
            return items.get(position);
        }

        @Override
        public long getItemId(int position){
            return position;
        }
    }
}
