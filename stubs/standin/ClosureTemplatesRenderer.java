// Stand-in for the FishEye host: its Soy renderer, handing on to Closure Templates. It finds the soy files through the
// web-resource that the module key names in the plugin descriptor, atlassian-plugin.xml.
package standin;

import com.atlassian.soy.renderer.SoyTemplateRenderer;
import com.google.template.soy.SoyFileSet;
import com.google.template.soy.tofu.SoyTofu;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NodeList;

public class ClosureTemplatesRenderer implements SoyTemplateRenderer {
    private final Map<String, SoyTofu> compiled = new ConcurrentHashMap<>();

    /** Renders as text, as FishEye's Soy does not escape by context: escaping is the template's. */
    @Override
    public void render(Appendable appendable, String completeModuleKey, String templateName, Map<String, Object> data) {
        compiled.computeIfAbsent(completeModuleKey, ClosureTemplatesRenderer::compile)
                .newRenderer(templateName).setData(data).renderText(appendable);
    }

    /** The module key is the plugin's key and the web-resource's, joined by a colon. */
    private static SoyTofu compile(String completeModuleKey) {
        String[] keys = completeModuleKey.split(":", 2);
        try (InputStream descriptor = ClosureTemplatesRenderer.class.getResourceAsStream("/atlassian-plugin.xml")) {
            NodeList locations = (NodeList) XPathFactory.newInstance().newXPath().evaluate(
                    "/atlassian-plugin[@key='" + keys[0] + "']/web-resource[@key='" + keys[1] + "']/resource[@type='soy']/@location",
                    DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(descriptor), XPathConstants.NODESET);
            SoyFileSet.Builder files = SoyFileSet.builder();
            for (int i = 0; i < locations.getLength(); i++) {
                files.add(ClosureTemplatesRenderer.class.getResource("/" + locations.item(i).getNodeValue()));
            }
            return files.build().compileToTofu();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot compile the soy files of " + completeModuleKey, e);
        }
    }
}
