package cn.zenvavan.service.authorize;

interface IAuthorizeCallback {
    void getAuthorizeResult(int result);
}
