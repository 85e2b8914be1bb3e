package cn.garmevio.poloader.name;

/**
 * 文件名生成器接口
 */

public interface FileNameGenerator {

    /**
     * 根据下载链接自定义保存到本地的文件名
     *
     * @param url 下载链接
     * @return 保存到本地的文件名
     */
    String generate(String url);

}
