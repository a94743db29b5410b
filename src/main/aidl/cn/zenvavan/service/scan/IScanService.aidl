package cn.zenvavan.service.scan;

import cn.zenvavan.service.scan.IScanCallback;

interface IScanService {
    void scan(int type, IScanCallback callback);
}
