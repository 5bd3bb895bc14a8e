/*
 * Provides empty versions of the channel hooks, so a channel class like the one NtModule
 * instantiates overrides only what it needs. NtModule forwards to every method here except
 * reinitialize.
 */
package com.solsavio;

public class NtModuleImpl {
    public void AppStartup(String args){
    }
    public void GameEvent(String args) {
    }
    public void AuthLogin(String args) {
    }
    public void SwitchAccount(String args) {
    }
    public void AuthLogout(String args) {
    }

    public void ShowUserInformation() {
    }
    public void DeleteAccount(String args) {
    }
    public void callSpecailFunc(String args){
    }

    public void GetProductData(String args){
    }

    public void BuyProduct(String InfoData){
    }
    public void OnBuyProductFinished(){
    }
    public void showExitDialog()  {
    }
    public void reinitialize() {
    }
}
