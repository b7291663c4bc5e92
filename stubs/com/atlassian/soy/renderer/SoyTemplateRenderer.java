// Stand-in for the FishEye host: handed in by the host; renders a template of a plugin's web-resource.
package com.atlassian.soy.renderer;

import java.util.Map;

public interface SoyTemplateRenderer {
    void render(Appendable appendable, String completeModuleKey, String templateName, Map<String, Object> data);
}
