package media.sdk.core.interactive;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import media.sdk.core.features.interactive.motion.detector.types.DetectionType;
import media.sdk.core.util.CommonUtils;

/**
 * One gesture detection that interactive ads use, read from the zero-config
 * "sdk-interactive-ads-variables" fragment: {@code <detection><type>shake</type></detection>}.
 */
public final class DetectionInfo {

    public DetectionType type;

    public DetectionInfo(DetectionType type) {
        this.type = type;
    }

    /**
     * Reads the "detection" elements under the first node of the list; unknown types are skipped.
     * Returns null when the list has no first element.
     */
    public static List<DetectionInfo> fromNodeList(NodeList nodes) {
        if (nodes.getLength() == 0 || !(nodes.item(0) instanceof Element)) {
            return null;
        }
        List<DetectionInfo> output = new ArrayList<>();
        NodeList detections = ((Element) nodes.item(0)).getElementsByTagName("detection");
        for (int i = 0; i < detections.getLength(); i++) {
            NodeList types = ((Element) detections.item(i)).getElementsByTagName("type");
            String name = types.getLength() > 0 ? CommonUtils.cleanValue(types.item(0).getTextContent()) : null;
            for (DetectionType type : DetectionType.values()) {
                if (type.name().equals(name == null ? null : name.toUpperCase(Locale.ROOT))) {
                    output.add(new DetectionInfo(type));
                }
            }
        }
        return output;
    }

    public static List<DetectionInfo> defaultList() {
        List<DetectionInfo> list = new ArrayList<>();
        list.add(new DetectionInfo(DetectionType.SHAKE));
        return list;
    }
}
