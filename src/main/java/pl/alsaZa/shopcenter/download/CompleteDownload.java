/*
 * Keeps one dated record per name and answers whether a name's stored date is older than a given
 * one. save drops any existing record for the name through find and appends a new one. upDate
 * scans the same list to compare dates.
 */
package pl.alsaZa.shopcenter.download;

import java.util.ArrayList;
import java.util.Date;

public class CompleteDownload {
	ArrayList<ImageDownload> imageDownload = new ArrayList<ImageDownload>(); 

	/**
	 * Linear scan for the first record whose name equals the input exactly (case-sensitive), or -1
	 * when none matches.
	 */
	public int find(String input){
		for(int i = 0 ; i < imageDownload.size() ;i++){
			if(imageDownload.get(i).getName().equals(input))
				return i;
		}
		return -1;
	}
	
	/**
	 * A name saved again is removed and re-added, so it moves to the end of the list, and the list
	 * keeps at most one record per name as long as every add goes through here.
	 */
	public void save(String input, Date date){
		int index = find(input);
		if(index > -1){
			try {
				imageDownload.remove(index);
			} catch (UnsupportedOperationException e) {
				imageDownload = new ArrayList<ImageDownload>(imageDownload);
				imageDownload.remove(index);
			}
		}
        ImageDownload img = new ImageDownload();    
        img.setCreate(date);
        img.setName(input);
        imageDownload.add(img);  
	}
	
	public class ImageDownload{
		private String name;
		private Date create;



		private Date getCreate() {
			return create;
		}

		private void setCreate(Date create) {
			this.create = create;
		}

		private String getName() {
			return name;
		}

		private void setName(String name) {
			this.name = name;
		}

	}
	
	/**
	 * Returns true when the name is unknown, its stored date is null, or the stored date is
	 * strictly earlier than the given one. Equal dates give false because before is strict.
	 */
	public Boolean upDate(String name, Date date){
		Boolean result = true;
		for(int i = 0 ; i < imageDownload.size(); i++){
			if(imageDownload.get(i).getName().equals(name)){
				if(imageDownload.get(i).getCreate() == null){
					result = true;					
				}else if(imageDownload.get(i).getCreate().before(date)){
					result = true;
				}else{
					result = false;
				}
				break;
			}
		}
		return result;
	}
	

}
