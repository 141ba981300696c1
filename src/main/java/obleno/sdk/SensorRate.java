package obleno.sdk;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import media.sdk.core.util.CommonUtils;

public final class SensorRate {

    public int frequency = 0;
    public int latency = 0;

    /**
     * Latency defaults to 0 for rates built from a plain frequency.
     */
    public SensorRate(int freq){
        this.frequency = freq;
        this.latency = 0;
    }

    /**
     * Missing fields keep the defaults of 0. A frequency of 0 is later rejected by
     * SensorCollector.
     */
    public SensorRate(Node sensorSpecNode){

        // local copies of the defaults, written back after parsing
        int frequency = this.frequency;
        int latency = this.latency;

        // get all the child nodes of the spec element
        NodeList fields = sensorSpecNode.getChildNodes();

        // loop through all the child nodes, reading frequency and latency
        for(int y=0; y < fields.getLength(); y++){
            Node field = fields.item(y);

            if(field.getNodeType() == Node.ELEMENT_NODE && field.getNodeName().equals("frequency")) {
                NodeList frequencyXml = field.getChildNodes();
                // Clamped to 0..1000000 so 1000000 / frequency stays at least 1 µs. Non-numeric
                // text throws NumberFormatException.
                frequency = CommonUtils.clampInt(Integer.valueOf(frequencyXml.item(0).getTextContent()), 0, 1000000);
                continue;
            }
            if(field.getNodeType() == Node.ELEMENT_NODE && field.getNodeName().equals("latency")) {
                NodeList latencyXml = field.getChildNodes();
                // Negative latencies are raised to 0.
                latency = CommonUtils.clampInt(Integer.valueOf(latencyXml.item(0).getTextContent()), 0, Integer.MAX_VALUE);
                continue;
            }
        }

        this.frequency = frequency;
        this.latency = latency;
    }
}
