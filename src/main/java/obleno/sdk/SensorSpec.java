package obleno.sdk;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class SensorSpec {

    public SensorType type;
    public SensorRate rate;

    public SensorSpec(SensorType type, SensorRate rate){
        this.type = type;
        this.rate = rate;
    }

    /**
     * An unknown name leaves type null. SensorCollector then skips the spec.
     */
    private SensorSpec(Node sensorSpecNode, String specName){

        this.type = SensorType.fromName(specName);
        this.rate = new SensorRate(sensorSpecNode);

    }

    /**
     * Specs without a name element are dropped. The rate is never read for them.
     */
    private static SensorSpec parse(Node sensorSpecNode){

        // attempt to get name of spec, fail if none found
        String name = readName(sensorSpecNode);
        if(name == null) return null;

        // successfully found the name, return a new spec
        return new SensorSpec(sensorSpecNode, name);
    }

    /**
     * Only the first node of the list is searched. Returns null when that node is absent, and an
     * empty list when it has no usable sensors.
     */
    public static List<SensorSpec> parseAll(NodeList containerNode){

        List<SensorSpec> output = new ArrayList<>();

        Element containerElement = (Element) containerNode.item(0);
        if(containerElement != null){

            // Get the sensor specs, by the set parent, container node
            NodeList sensorSpecs = containerElement.getElementsByTagName("sensor");

            // Parse every sensor spec
            for(int x=0; x < sensorSpecs.getLength(); x++){
                Node sensorSpecNode = sensorSpecs.item(x);

                if(sensorSpecNode.getNodeType() == Node.ELEMENT_NODE){
                    SensorSpec spec = parse(sensorSpecNode);
                    if(spec != null) output.add(spec);
                }
            }

            return output;
        }

        return null;
    }

    /**
     * Only direct children are checked. The first "name" element wins, and its first child's text
     * is returned.
     */
    private static String readName(Node specElement){

        // get all the child nodes of the spec element
        NodeList fields = specElement.getChildNodes();

        // loop through all the child nodes, until the name node is found
        for(int y=0; y < fields.getLength(); y++){
            Node field = fields.item(y);

            if(field.getNodeType() == Node.ELEMENT_NODE && field.getNodeName().equals("name")) {
                NodeList name = field.getChildNodes();
                return name.item(0).getTextContent();
            }
        }

        return null;
    }
}
