/*
 * Reads and writes a string setting through the store inherited from SettingStore.
 */
package unnamed;

public class StringSettingStore extends SettingStore {
	public StringSettingStore(String id) {
		super(id);
	}
	
	public String getString() {
		return store.readString();
	}
	
	public void setString(String s) {
		store.writeString(s);
	}
}
