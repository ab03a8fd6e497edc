// Filled in by the app (PrivacyActivity.injectPageData).
function fill(name, value) {
    var items = document.getElementsByClassName(name);
    for (var i = 0; i < items.length; i++) items[i].textContent = value;
}
function setOSVersion(v) { fill('os-version', v); }
function setAppVersion(v) { fill('app-version', v); }
function setPhoneModel(v) { fill('phone-model', v); }
function setPhoneBrand(v) { fill('phone-brand', v); }
function setSDKVersion(v) { fill('sdk-version', v); }
function setCompany(v) { fill('company', v); }
function textModify(v) { fill('app-name', v); }
function setVipContent(v) { fill('vip-content', v); }
function setNotice(v) { fill('notice', v); }
function setQQ(v) { fill('qq', v); }
