package cn.zenvavan.service.sonar;

import cn.zenvavan.service.sonar.ISonarCallback;

interface ISonarService {
    void init(int runType);
    void pause();
    void resume();
    void release();
    void send(in byte[] data);
    void setSonarCallback(ISonarCallback callback);
}
