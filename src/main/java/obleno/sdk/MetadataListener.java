/*
 * Callback that receives stream metadata either as a key-value map or as a list of items.
 */
package obleno.sdk;

import java.util.List;
import java.util.Map;

public interface MetadataListener {
	
	void onMetadataMap(Map<String, String> map);
	
	void onMetadataItems(List<Metadata> items);
}
