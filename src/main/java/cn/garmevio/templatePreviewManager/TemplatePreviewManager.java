package cn.garmevio.templatePreviewManager;

/**
 * Template Preview Manager
 */
public interface TemplatePreviewManager
{
}
