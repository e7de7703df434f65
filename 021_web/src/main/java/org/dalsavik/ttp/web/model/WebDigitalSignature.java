/*
 * Holds one signature captured by a PrimeFaces signature component: the drawing's JSON, its PNG
 * image as base64, and an edit flag. onSignatureChanged takes the data URL that the component
 * posts, strips its prefix and stores the base64. The getters then tell the view whether to show
 * an editor or only the image, and stream the image through the inherited base64 helper. clone
 * copies all three fields.
 */
package org.dalsavik.ttp.web.model;

import jakarta.faces.event.ValueChangeEvent;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.dalsavik.ttp.web.controller.AbstractBean;
import org.primefaces.component.signature.Signature;
import org.primefaces.model.DefaultStreamedContent;

public class WebDigitalSignature extends AbstractBean implements Serializable, Cloneable {

    private static final long serialVersionUID = 2430163972791174517L;

    private Boolean edit = true;
    private String json = null;
    private String base64 = null;

    public WebDigitalSignature() {
    }

    public WebDigitalSignature(final String base64) {
        this.base64 = base64;
    }

    public void reset() {
        this.json = null;
        this.base64 = null;
        this.edit = true;
    }

    public void onSignatureChanged(final ValueChangeEvent event) {
        final String clientId = ((Signature) event.getSource()).getClientId();
        // The image arrives as its own request parameter, named after the component's client id
        // plus _base64, not as the event's new value.
        setBase64Primefaces((String) event.getFacesContext().getExternalContext().getRequestParameterMap().get(clientId
                + "_base64"));
        logger.debug("Got base64 data for signature {}", clientId);
    }

    public Boolean getEdit() {
        return edit;
    }

    public void setEdit(final Boolean edit) {
        this.edit = edit;
    }

    public String getJson() {
        return json;
    }

    public void setJson(final String json) {
        this.json = json;
    }

    public String getBase64() {
        return base64;
    }

    public void setBase64(final String base64) {
        this.base64 = base64;
    }

    /**
     * Always returns null, and setDummy discards its input, so a value bound here is never stored.
     */
    public String getDummy() {
        return null;
    }

    public void setDummy(final String base64) {
        // Do nothing
    }

    protected void setBase64Primefaces(final String base64) {

        // Strip the "data:image/png;base64," prefix of the data URL
        if ((!StringUtils.isEmpty(base64)) && (base64.startsWith("data")) && (base64.length() > 22)) {
            // 22 is the length of data:image/png;base64, so only the payload is kept. An empty
            // value, one not starting with data, or one no longer than 22 is ignored, and the
            // previous base64 stays.
            setBase64(base64.substring(22));
        }
    }

    public DefaultStreamedContent getImageStream() {
        return getImageStreamFromBase64(this.base64, "png", "signature");
    }

    public Boolean getOnlyImage() {
        // Image-only mode needs all three: editing is off, there is no JSON drawing to replay, and
        // some base64 is present.
        return (!edit) && (StringUtils.isEmpty(json)) && getImageAvailable();
    }

    public Boolean getImageAvailable() {
        return StringUtils.isNotEmpty(base64);
    }

    public Boolean getImageValid() {
        return isValidBase64(base64);
    }

    @Override
    public WebDigitalSignature clone(){
        try {
            WebDigitalSignature clone = (WebDigitalSignature) super.clone();
            clone.setEdit(this.getEdit());
            clone.setJson(this.getJson());
            clone.setBase64(this.getBase64());
            return clone;
        } catch (CloneNotSupportedException e) {
            // Should never happen
            throw new AssertionError();
        }
    }

    @Override
    public String toString() {
        return "WebDigitalSignature{" +
                "edit=" + edit +
                ", json='" + json + '\'' +
                ", base64='" + base64 + '\'' +
                '}';
    }

    public boolean isEmpty() {
        return StringUtils.isEmpty(base64);
    }
}
